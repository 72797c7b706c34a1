package avalon.browser.ui.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Makes the ad view visible in onAdLoaded(), then defers to the superclass.
 */
class AdLoadedListener extends AdListener {

  final CBrowserActivity activity;

  private final AdView adView;

  AdLoadedListener(final CBrowserActivity activityArg, final AdView adViewArg) {
    activity = activityArg;
    adView = adViewArg;
  }


  @Override
  public void onAdLoaded() {
    this.adView.setVisibility(View.VISIBLE);
    super.onAdLoaded();
  }
}

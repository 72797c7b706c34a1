/*
 * Row click handler for the settings screen. It keeps its activity both to start the view intent
 * and to read the package name that completes the store link.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Rate" row: opens this app's store page (in the store app where it is installed, else a browser).
 */
class RateClickListener implements View.OnClickListener {
    final CSettingsActivity activity;

    RateClickListener(CSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}

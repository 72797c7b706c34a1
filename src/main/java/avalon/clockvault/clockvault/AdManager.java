/*
 * Wraps Google Mobile Ads calls behind static helpers. loadInterstitial creates the single shared
 * interstitial and starts loading it, showInterstitial displays it only once loading has finished,
 * and loadBannerAd loads a given banner view. loadInterstitial must run before showInterstitial
 * has anything to show, and every helper swallows its exceptions so ad problems never reach
 * callers.
 */
package avalon.clockvault.clockvault;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    /**
     * Shared by all callers and replaced on every loadInterstitial call, so a later load discards
     * the previously loaded ad.
     */
    static InterstitialAd interstitialAd = null;

    public static void showInterstitial() {
        try {
            if (interstitialAd.isLoaded())
                interstitialAd.show();
        } catch (Exception e) {

        }
    }

    public static void loadInterstitial(Context context) {
        try {
            // Create the interstitial.
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.full));

            // Create ad request.
            AdRequest adRequestFull = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitialAd.loadAd(adRequestFull);
        } catch (Exception e) {

        }
    }

    public static void loadBannerAd(AdView adView) {
        try {
            AdRequest adRequestBanner = new AdRequest.Builder().build();
            adView.loadAd(adRequestBanner);
        } catch (Exception e) {

        }

    }
}

// Stand-in for Google Mobile Ads' AdListener: no ad is ever loaded, so nothing calls it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }
}

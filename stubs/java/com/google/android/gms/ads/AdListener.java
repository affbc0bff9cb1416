/* Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt): the callbacks this app overrides. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}

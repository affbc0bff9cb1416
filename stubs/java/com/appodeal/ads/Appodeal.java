/*
 * Stand-in for the Appodeal ad SDK (an ad service, not rebuilt): an ad type counts as loaded once
 * initialize named it, and show() shows nothing but logs the type it was asked for.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public final class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int SKIPPABLE_VIDEO = 2;

    private static int loadedTypes;

    private Appodeal() {
    }

    public static void initialize(Activity activity, int adTypes) {
        loadedTypes |= adTypes;
    }

    public static boolean isLoaded(int adType) {
        return (loadedTypes & adType) != 0;
    }

    public static boolean show(Activity activity, int adType) {
        Log.i("Appodeal", "show " + adType);
        return isLoaded(adType);
    }
}

/*
 * Shows Appodeal ads 1.5 seconds after a call, via one lazily created instance; a static count of
 * interstitials shown decides when a skippable video replaces them.
 */
package com.norlavik.mapsforminecraft.utils;

import android.app.Activity;
import android.os.Handler;

import com.appodeal.ads.Appodeal;

public class InitAd {
    public static final boolean ENABLE_AD_APPODEAL = true;
    private static final long TIME_TO_SHOW_AD = 1500;
    private static int CountAd = 0;
    private static InitAd instance;

    private InitAd() {
    }

    public static InitAd getInstance() {
        if (instance == null) {
            instance = new InitAd();
        }
        return instance;
    }


    public void showAdDelayed(final Activity activity) {
        // new Handler() uses the calling thread's Looper, so callers need a thread that has one.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A skippable video after several interstitials, otherwise an interstitial
                if (CountAd > Randomer.getRandomFrom(3, 5) && Appodeal.isLoaded(Appodeal.SKIPPABLE_VIDEO)) {
                    Appodeal.show(activity, Appodeal.SKIPPABLE_VIDEO);
                    CountAd = 0;
                } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                    CountAd++;
                }
            }
        }, TIME_TO_SHOW_AD);
    }
}

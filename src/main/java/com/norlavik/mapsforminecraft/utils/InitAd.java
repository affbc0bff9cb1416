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

    /**
     * Lazy singleton without synchronization; call only from the main thread.
     */
    public static InitAd getInstance() {
        if (instance == null) {
            instance = new InitAd();
        }
        return instance;
    }


    public void showAdDelayed(final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so the call must come from a thread
        // that has one. The show runs 1.5 s later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Appodeal ad type flags: 2 after several shows, otherwise 1
                if (CountAd > Randomer.getRandomFrom(3, 5) && Appodeal.isLoaded(2)) {
                    Appodeal.show(activity, 2);
                    CountAd = 0;
                } else if (Appodeal.isLoaded(1)) {
                    Appodeal.show(activity, 1);
                    CountAd++;
                }
            }
        }, TIME_TO_SHOW_AD);
    }
}

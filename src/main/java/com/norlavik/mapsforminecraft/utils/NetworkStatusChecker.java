/*
 * Reports whether the device currently has an active network.
 */
package com.norlavik.mapsforminecraft.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Проверка соединения сети
 */
public class NetworkStatusChecker {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields false; one that is still connecting already counts as true.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}

package com.norlavik.mapsforminecraft;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.appodeal.ads.Appodeal;
import com.norlavik.mapsforminecraft.fragments.ArtistsFragment;
import com.norlavik.mapsforminecraft.fragments.DialogRateUs;
import com.norlavik.mapsforminecraft.utils.InitAd;

/**
 * Hosts the map list. A back press first goes to the list, which may use it to close its search.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two ad types that InitAd shows.
        if (InitAd.ENABLE_AD_APPODEAL) {
            Appodeal.initialize(this, Appodeal.INTERSTITIAL | Appodeal.SKIPPABLE_VIDEO);
        }
        // On recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ArtistsFragment(), "artists")
                    .commit();
            // The third counted launch asks for a rating; DialogRateUs moves the counter on from
            // there, so every other launch counts itself.
            SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            int countLaunch = getPrefs.getInt("count_launch", 0);
            if (countLaunch == 3) {
                new DialogRateUs().show(getSupportFragmentManager(), "rateus");
            } else {
                getPrefs.edit().putInt("count_launch", countLaunch + 1).apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        ArtistsFragment artists = (ArtistsFragment) getSupportFragmentManager().findFragmentByTag("artists");
        if (artists == null || !artists.backButtonWasPressed()) {
            super.onBackPressed();
        }
    }
}

/*
 * Shows a non-cancelable rate-us dialog built from the rateus layout with two image buttons. Both
 * buttons add one to the "count_launch" integer in default shared preferences and then dismiss the
 * dialog. The yes button also tries to open the app's store page through a market URI and, if no
 * activity can handle it, shows a centered toast instead.
 */
package com.norlavik.mapsforminecraft.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norlavik.mapsforminecraft.R;

public class DialogRateUs extends DialogFragment {
    /**
     * Оповещение "Оцените нас"
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout rateus = (RelativeLayout) inflater.inflate(R.layout.rateus, null);
        // Cancelable is turned off on both the fragment and the AlertDialog, so back presses and
        // outside taps cannot close it and only the two buttons dismiss it.
        setCancelable(false);
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.RateDialog)
                .setView(rateus)
                .setCancelable(false)
                .create();
        ImageButton rateY = (ImageButton) rateus.findViewById(R.id.yesrate);
        rateY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Reads the stored count with 0 as the default, so the first press on a fresh
                    // install stores 1.
                    int countLaunch = getPrefs.getInt("count_launch", 0);
                    SharedPreferences.Editor edit = getPrefs.edit();
                    edit.putInt("count_launch", ++countLaunch);
                    edit.apply();
                    Uri uri = Uri.parse("market://details?id=com.norlavik.mapsforminecraft");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // startActivity throws ActivityNotFoundException when no app handles market
                    // URIs; the counter was already written before this call, so it still goes up
                    // in that case, and the catch also dismisses the dialog.
                    startActivity(goToMarket);
                    alertDialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    Toast toast = Toast.makeText(getActivity(), "Couldn't launch the Google Play market", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    alertDialog.dismiss();
                }
            }
        });

        ImageButton rateN = (ImageButton) rateus.findViewById(R.id.norate);
        rateN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Same counter update as the yes button, so declining and rating each add one to
                // count_launch.
                int countLaunch = getPrefs.getInt("count_launch", 0);
                SharedPreferences.Editor edit = getPrefs.edit();
                edit.putInt("count_launch", ++countLaunch);
                edit.apply();
                alertDialog.dismiss();
            }
        });
        return alertDialog;
    }
}

/*
 * Builds the about box from string resources as an alert dialog inside a DialogFragment, so the
 * fragment manager shows it and restores it after the activity is recreated.
 */
package com.norlavik.mapsforminecraft.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.norlavik.mapsforminecraft.R;

/**
 * Tells what the app is and how to reach its developer.
 */
public class DialogAbout extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on the positive button still closes the dialog when tapped.
        return new AlertDialog.Builder(getActivity(), R.style.RateDialog)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_text)
                .setPositiveButton(R.string.close, null)
                .create();
    }
}

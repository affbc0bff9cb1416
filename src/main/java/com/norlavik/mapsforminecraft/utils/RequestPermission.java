/*
 * Asks the user for write access to external storage under the request code
 * ConstantManager.REQUEST_WRITE_EXTERNAL_STORAGE, so the answer reaches the activity's permission
 * result callback with that code. When the system says a rationale is due, an explanation dialog
 * comes first and only its Yes button sends the request; otherwise the request goes out at once.
 */
package com.norlavik.mapsforminecraft.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

public class RequestPermission {

    public static void setWriteExternalPermission(final Context context) {
        // The context is cast to Activity here and below, so callers must pass an Activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(context)
                    .setMessage("Need Permission for WRITE_EXTERNAL_STORAGE")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    ConstantManager.REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ConstantManager.REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }
}

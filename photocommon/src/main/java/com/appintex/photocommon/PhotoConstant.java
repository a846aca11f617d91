package com.appintex.photocommon;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shared messages of the apps.
 */
public class PhotoConstant {
    /**
     * Tells that the image could not be loaded.
     */
    public static void errorAlert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Error")
                .setMessage("The image could not be loaded.")
                .setPositiveButton("Ok", null)
                .show();
    }
}

package com.appintex.photocommon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the apps' pictures.
 */
public class UtillSaveImage {
    /**
     * Writes the picture as a JPEG under a new name into the phone's Pictures folder, in a folder
     * named for the app.
     */
    public static void saveReal(Bitmap bitmap, Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(File.createTempFile("frame_", ".jpg", folder))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

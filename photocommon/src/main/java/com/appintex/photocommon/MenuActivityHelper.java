package com.appintex.photocommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * The menu's shared steps: the phone's image picker, and the folder of crops that
 * CropRotateActivity writes.
 */
public class MenuActivityHelper {
    private static File cropFolder;

    /**
     * The app's folder of crops; getCropImgPath reads the one named last.
     */
    static File cropFolder(Context context) {
        cropFolder = context.getExternalFilesDir("crop");
        cropFolder.mkdirs();
        return cropFolder;
    }

    /**
     * Clears the old crops.
     */
    public static void deleteFolder(Context context) {
        for (File file : cropFolder(context).listFiles()) {
            file.delete();
        }
    }

    /**
     * Opens the phone's image picker; its answer comes back as request 201.
     */
    public static void callGalleryApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 201);
    }

    /**
     * The path of the newest crop, or null when there is none.
     */
    public static String getCropImgPath() {
        File newest = null;
        File[] files = cropFolder == null ? null : cropFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (newest == null || file.lastModified() >= newest.lastModified()) {
                    newest = file;
                }
            }
        }
        return newest == null ? null : newest.getAbsolutePath();
    }
}

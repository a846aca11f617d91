/*
 * Builds the activity class returned by AppJobsTest.launcherClass, then walks its window's view
 * tree depth-first from the decor view, printing one indented line per view.
 */
package com.appintex.photocommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README): its manifest's launcher activity through create, start and resume, then
 * prints what the screen holds: each view, its size, its id and the picture it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(AppJobsTest.launcherClass()).setup().get();
        print(activity.getWindow().getDecorView(), "");
    }

    /**
     * Each level of nesting adds two spaces, so the decor view's children get two spaces and their
     * children four.
     */
    static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight();
        // Views without an id get no name, because getResourceEntryName throws for an id that is
        // not a resource.
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        // A picture size is reported only for a BitmapDrawable, and since instanceof is false for
        // null, a null drawable adds nothing.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            line += " shows a " + shown.getWidth() + "x" + shown.getHeight() + " picture";
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

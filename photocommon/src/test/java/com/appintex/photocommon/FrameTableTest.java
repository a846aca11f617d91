/*
 * Checks under Robolectric that the running app's frame table is non-empty and that each id in it
 * decodes to a bitmap, finding the table by reflection from the app's package name.
 */
package com.appintex.photocommon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each app's frame table: every id is a frame image of that app.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTableTest {
    static int[] frameTable(Context app) throws ReflectiveOperationException {
        // get(null) reads a static field, and a missing class or field throws, which fails the
        // test.
        return (int[]) Class.forName(app.getPackageName() + ".constant.Constant").getField("imageGallery").get(null);
    }

    @Test
    public void everyIdOfTheTableDecodesToAFrameImageOfTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int[] frames = frameTable(app);
        assertTrue(frames.length > 0);
        for (int id : frames) {
            // The entry name is the failure message, so it names the id whose decode returned
            // null.
            assertNotNull(app.getResources().getResourceEntryName(id), BitmapFactory.decodeResource(app.getResources(), id));
        }
    }
}

/*
 * Robolectric tests that drive an app's launcher screen through whole jobs: picking a frame,
 * taking or picking a photo through the crop screen into an overlay, dragging, clearing, saving
 * and closing. Before each test, start() empties FileProvider's cached roots and sets up a fresh
 * launcher activity. Helpers find views by resource name and take each started-for-result Intent
 * by its request code (4 category, 200 camera, 201 picker, 202 crop). They launch that Intent's
 * activity and hand its result back through the shadow. Work that lands after a result is awaited
 * with idleUntil, and ImageLoader is destroyed after each test.
 */
package com.appintex.photocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs of an app with a start, each from the launcher activity of the app's manifest. Each
 * app's test extends this class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppJobsTest {
    ActivityController<? extends Activity> controller;
    Activity activity;
    ShadowActivity shadow;

    /**
     * Reads the launcher component from the app's manifest through the package manager, so the
     * same tests run against whichever app extends this class.
     */
    static Class<? extends Activity> launcherClass() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    }

    @Before
    public void start() throws ReflectiveOperationException {
        // FileProvider keeps its roots for the process; each test has new folders.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it; it is static, hence get(null) below.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // setup() takes the activity through create, start and resume and makes it visible, so
        // views and click listeners exist before any test body runs.
        controller = Robolectric.buildActivity(launcherClass()).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
    }

    @After
    public void stopImageLoader() {
        // ImageLoader is a process-wide singleton; destroying it leaves it unconfigured, so the
        // next test's application can init it afresh.
        ImageLoader.getInstance().destroy();
    }

    <T extends View> T view(String id) {
        // Resolves the id by name at run time, so one lookup works with each app's own R ids.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    DraggableImageView canvas() {
        return view("canvasImage");
    }

    /**
     * Expects the view to show a BitmapDrawable; any other drawable fails the cast and the test.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    List<Integer> frameColours() throws ReflectiveOperationException {
        List<Integer> colours = new ArrayList<>();
        for (int id : FrameTableTest.frameTable(activity)) {
            // The top-left pixel of each frame serves as its fingerprint, to tell which frame a
            // layer shows.
            colours.add(BitmapFactory.decodeResource(activity.getResources(), id).getPixel(0, 0));
        }
        return colours;
    }

    IntentForResult next(int requestCode) {
        // Takes the next started-for-result Intent off the queue and checks its request code, so
        // each helper call also asserts which screen the app opened.
        IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        // Builds the target activity with the exact Intent the app started, so it gets the same
        // data Uri and extras.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands what the started activity answered back to the app, as Android does. */
    void answer(IntentForResult started, Activity answering) {
        // Requires the answering screen to have finished, then passes its result code and Intent
        // to the app's onActivityResult.
        assertTrue(answering.isFinishing());
        shadow.receiveResult(started.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
    }

    File jpeg(String name, int width, int height) throws IOException {
        // Written to the app's cache folder, which the crop screen can open through a file Uri.
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Solid blue, so the saving test can find the photo's pixels in the saved picture.
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 seconds), draining the main looper each
        // round so posted work runs; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The gallery's part: the phone's picker answers with the photo; the crop screen is next. */
    CropRotateActivity pickFromGallery(File photo) throws ClassNotFoundException {
        view("phonegalleryBtn").performClick();
        IntentForResult pick = next(201);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the picker's answer: RESULT_OK with the test photo's file Uri as data.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Peek, not get, leaves the crop start queued, so callers still take it with next(202) and
        // check its request code.
        return (CropRotateActivity) launch(shadow.peekNextStartedActivityForResult().intent);
    }

    DraggableBitmap addOverlay(int width, int height) throws Exception {
        CropRotateActivity crop = pickFromGallery(jpeg("photo.jpg", width, height));
        // Done writes the crop file and sets RESULT_OK before the app is told.
        crop.doneBtn.performClick();
        // A copy of the overlay list as it was, compared below to see when the app has placed the
        // new one.
        List<DraggableBitmap> before = new ArrayList<>(canvas().overlays);
        answer(next(202), crop);
        // The overlay can appear after receiveResult returns, so the list is polled until it
        // differs from the copy.
        idleUntil(() -> !before.equals(canvas().overlays));
        // Both addOverlayBitmap and replaceOverlayBitmap make the overlay they place active, so
        // active indexes the new one either way.
        return canvas().overlays.get(canvas().active);
    }

    void touch(int action, float x, float y) {
        // Down time, event time and meta state are 0; the event goes straight to the canvas, so x
        // and y are in its own coordinates.
        canvas().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    File[] saved() {
        // The folder UtillSaveImage.saveReal writes into: Pictures, then a folder named for the
        // package.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getPackageName()).listFiles();
    }

    @Test
    public void startFillsBothLayersWithAFrameOfTheTableAndAnswersItsButtons() throws Exception {
        List<Integer> colours = frameColours();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Each start draws a frame at random: many starts reach every entry that it may draw.
        for (int i = 0; i < 100; i++) {
            // Reassigns activity so view() and canvas() look into the new instance.
            activity = Robolectric.buildActivity(launcherClass()).setup().get();
            Bitmap frame = shown(canvas());
            assertSame(frame, shown(view("bgImageView")));
            // The frame drawn at start is 10 pixels wider than the screen, while a category pick
            // below is exactly screen size.
            assertEquals(width + 10, frame.getWidth());
            // Only checks that the frame is one of the table's, by its top-left colour.
            assertTrue(colours.contains(frame.getPixel(0, 0)));
        }
        ViewGroup canvasLayout = view("canvasLayout");
        // The canvas must be the last child, drawn on top of the background layer and first to get
        // touches.
        assertSame(canvas(), canvasLayout.getChildAt(canvasLayout.getChildCount() - 1));
        for (String button : new String[]{"cameraBtn", "phonegalleryBtn", "categoryBtn", "saveBtn", "clearBtn"}) {
            assertTrue(button, view(button).hasOnClickListeners());
        }
        // The interstitial is read by reflection and isLoaded is called reflectively, so this test
        // never names the field's type.
        Field ad = activity.getClass().getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        assertEquals(true, ad.getType().getMethod("isLoaded").invoke(ad.get(activity)));
    }

    @Test
    public void categoryPickFillsBothLayersAtScreenSize() throws Exception {
        view("categoryBtn").performClick();
        IntentForResult started = next(4);
        BackGroundCategory category = (BackGroundCategory) launch(started.intent);
        int last = FrameTableTest.frameTable(activity).length - 1;
        assertEquals(last + 1, category.grid.getAdapter().getCount());
        // Clicks the last cell through the grid itself; with 21 frames the position and id are
        // both 20.
        category.grid.performItemClick(null, last, last);
        assertEquals(String.valueOf(last), shadowOf(category).getResultIntent().getStringExtra("result"));
        answer(started, category);

        Bitmap frame = shown(canvas());
        assertSame(frame, shown(view("bgImageView")));
        // Unlike the start frame, a picked frame fills the screen's exact width and height.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, frame.getWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, frame.getHeight());
        assertEquals((int) frameColours().get(last), frame.getPixel(0, 0));
    }

    @Test
    public void galleryPhotoClearsOldCropsAndBecomesAnOverlay() throws Exception {
        // Planted before the pick, so the test can check the app deletes old crops on the way to
        // the overlay.
        File old = new File(MenuActivityHelper.cropFolder(activity), "old.jpg");
        assertTrue(old.createNewFile());
        DraggableBitmap overlay = addOverlay(40, 30);
        assertFalse(old.exists());
        // A Done with no crop or rotate keeps the photo's 40×30 size.
        assertEquals(40, overlay.bitmap.getWidth());
        assertEquals(30, overlay.bitmap.getHeight());
    }

    void registerCamera() {
        // A camera activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category makes the
        // capture Intent resolve; without it the camera button starts nothing, as
        // cameraButtonDoesNothingWithoutACameraApp checks.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    @Test
    public void cameraPhotoGoesThroughTheCropToAnOverlay() throws Exception {
        registerCamera();
        view("cameraBtn").performClick();
        IntentForResult shot = next(200);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's FileProvider, whose authority is the package name
        // plus ".provider".
        assertEquals(activity.getPackageName() + ".provider", output.getAuthority());
        // The camera app writes its photo through the Uri it was given.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            // Writes a 60×20 JPEG through that Uri, as a camera app would.
            BitmapFactory.decodeFile(jpeg("shot.jpg", 60, 20).getPath()).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers with no data Intent, so the app has to reach the photo through the
        // output Uri it handed out.
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
        IntentForResult crop = next(202);
        // The crop screen gets the very Uri the camera wrote to.
        assertEquals(output, crop.intent.getData());
        CropRotateActivity cropper = (CropRotateActivity) launch(crop.intent);
        cropper.doneBtn.performClick();
        answer(crop, cropper);
        idleUntil(() -> canvas().overlays.size() == 1);
        // Width 60 shows the camera's photo arrived uncropped.
        assertEquals(60, canvas().overlays.get(0).bitmap.getWidth());
    }

    @Test
    public void cameraPhotoReachesTheCropWhenTheScreenWasMadeAnewMeanwhile() throws Exception {
        registerCamera();
        view("cameraBtn").performClick();
        IntentForResult shot = next(200);
        // Destroys and rebuilds the activity while the camera is open; the test then checks the
        // new instance still passes the same output Uri to the crop.
        controller.recreate();
        activity = controller.get();
        shadow = shadowOf(activity);
        shadow.receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), next(202).intent.getData());
    }

    @Test
    public void cropRotatesAndCropsThenSavesWhereTheAppFindsIt() throws Exception {
        CropRotateActivity crop = pickFromGallery(jpeg("photo.jpg", 40, 30));
        // 40×30 turns to 30×40, and Crop then keeps the centred 30×30.
        crop.rotateBtn.performClick();
        assertEquals(30, crop.photo.getWidth());
        assertEquals(40, crop.photo.getHeight());
        crop.cropBtn.performClick();
        crop.doneBtn.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // getCropImgPath looks in the folder cropFolder last recorded and finds the file Done just
        // wrote.
        Bitmap saved = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        assertEquals(30, saved.getWidth());
        assertEquals(30, saved.getHeight());
    }

    @Test
    public void aTouchPicksTheOverlayUnderItAndADragMovesIt() throws Exception {
        DraggableBitmap first = addOverlay(20, 20);
        DraggableBitmap second = addOverlay(20, 20);
        // Both overlays sit at (0, 0); the search runs from the list's end, so the second, drawn
        // on top, is picked.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // The move is (100, 10) from the down point, so the second's top left lands at (100, 10).
        touch(MotionEvent.ACTION_MOVE, 105, 15);
        touch(MotionEvent.ACTION_UP, 105, 15);
        assertEquals(100, second.x, 0);
        assertEquals(10, second.y, 0);
        // The second has moved away, so (5, 5) now hits only the first.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        assertSame(first, canvas().overlays.get(canvas().active));
        // (300, 300) hits neither overlay, so dragged stays -1, the move changes nothing, and
        // active is still the first.
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        touch(MotionEvent.ACTION_MOVE, 310, 310);
        assertEquals(0, first.x, 0);
        assertEquals(100, second.x, 0);
    }

    @Test
    public void clearAsksFirstThenDeletesTheActiveOverlayOnOk() throws Exception {
        view("clearBtn").performClick();
        // With no active overlay the app only shows a toast and opens no dialog.
        assertEquals("First select image", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DraggableBitmap overlay = addOverlay(20, 20);
        view("clearBtn").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Change!", shadowOf(dialog).getTitle());
        // The negative button keeps the overlay.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(canvas().overlays.contains(overlay));

        view("clearBtn").performClick();
        // The positive button deletes it; idling runs whatever the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(canvas().overlays.contains(overlay));
    }

    @Test
    public void aPhotoAfterAClearTakesTheDeletedPlaceAndKeepsTheOthers() throws Exception {
        addOverlay(20, 20);
        DraggableBitmap second = addOverlay(20, 20);
        DraggableBitmap third = addOverlay(20, 20);
        // The third, then the second, is dragged off the first, which a touch then makes active.
        for (int x : new int[]{105, 205}) {
            touch(MotionEvent.ACTION_DOWN, 5, 5);
            touch(MotionEvent.ACTION_MOVE, x, 5);
        }
        // (5, 5) now hits only the first, which becomes active, so the clear empties position 0.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        view("clearBtn").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DraggableBitmap fourth = addOverlay(20, 20);
        // The fourth photo fills the emptied position 0 instead of growing the list; the second
        // and third keep positions 1 and 2.
        assertEquals(Arrays.asList(fourth, second, third), canvas().overlays);
    }

    static void assertColour(int expected, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            // Compares red, green and blue each within 24, since JPEG shifts colours; alpha is not
            // checked.
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 24);
        }
    }

    /** Native graphics draws real pixels: the photo shows through the frame's window. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveWritesTheCanvasOnceIntoPictures() throws Exception {
        addOverlay(40, 40);
        int width = view("canvasLayout").getWidth();
        int height = view("canvasLayout").getHeight();
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        // The move is width/2 - 20 from the down point, so the 40-pixel photo spans width/2 - 20
        // to width/2 + 20 and its centre sits on the canvas middle; the same holds vertically.
        touch(MotionEvent.ACTION_MOVE, width / 2 - 15, height / 2 - 15);
        // The frame's top-left colour, expected again at the picture's left edge.
        int frameColour = shown(canvas()).getPixel(0, 0);
        view("saveBtn").performClick();
        assertEquals("Saved Successfully...", ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
        assertColour(Color.BLUE, picture.getPixel(width / 2, height / 2));
        // (2, height/2) lies outside the photo, so the frame shows there.
        assertColour(frameColour, picture.getPixel(2, height / 2));
        // createTempFile picks a new name each time, so a second save adds a file rather than
        // overwriting.
        view("saveBtn").performClick();
        assertEquals(2, saved().length);
    }

    @Test
    public void showvisibleAndShowInvisibleBringTheirLayerToFront() throws Exception {
        ViewGroup canvasLayout = view("canvasLayout");
        // Both methods are static and take a Context, so they are invoked with a null target.
        activity.getClass().getMethod("showvisible", Context.class).invoke(null, activity);
        assertSame(view("bgImageView"), canvasLayout.getChildAt(canvasLayout.getChildCount() - 1));
        activity.getClass().getMethod("showInvisible", Context.class).invoke(null, activity);
        assertSame(canvas(), canvasLayout.getChildAt(canvasLayout.getChildCount() - 1));
    }

    @Test
    public void closingAfterASaveShowsTheSavedPictureAndStartsAnew() throws Exception {
        addOverlay(20, 20);
        view("saveBtn").performClick();
        // Runs the closing lifecycle; the asserts then expect the saved bitmap on both layers, no
        // overlays and an empty replaceMap.
        controller.pause().stop().destroy();
        Bitmap saved = (Bitmap) activity.getClass().getField("final_bitmap").get(activity);
        assertTrue(canvas().overlays.isEmpty());
        assertSame(saved, shown(canvas()));
        assertSame(saved, shown(view("bgImageView")));
        Field replaceMap = activity.getClass().getDeclaredField("replaceMap");
        replaceMap.setAccessible(true);
        assertTrue(((java.util.Map<?, ?>) replaceMap.get(activity)).isEmpty());
    }

    @Test
    public void aPhotoIsAddedInAScreenOpenedAgainAfterOneClosedWithoutASave() throws Exception {
        addOverlay(20, 20);
        controller.pause().stop().destroy();
        // Calling start() again builds a fresh launcher activity, as reopening the app would.
        start();
        DraggableBitmap overlay = addOverlay(20, 20);
        // Only the new photo is there; nothing from the closed screen carries over.
        assertEquals(Arrays.asList(overlay), canvas().overlays);
    }

    @Test
    public void aPhotoThatFailsToLoadShowsTheErrorAlert() throws Exception {
        CropRotateActivity crop = pickFromGallery(jpeg("photo.jpg", 40, 30));
        crop.doneBtn.performClick();
        // A crop that can't be read: a folder where its file was.
        File cropped = new File(MenuActivityHelper.getCropImgPath());
        // A folder at the crop's path can't be decoded, so loading the crop fails.
        assertTrue(cropped.delete() && cropped.mkdir());
        answer(next(202), crop);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(canvas().overlays.isEmpty());
    }

    @Test
    public void cancelledPickCameraOrCropChangesNothing() throws Exception {
        registerCamera();
        view("cameraBtn").performClick();
        shadow.receiveResult(next(200).intent, Activity.RESULT_CANCELED, null);
        view("phonegalleryBtn").performClick();
        shadow.receiveResult(next(201).intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera or picker starts no further screen.
        assertNull(shadow.getNextStartedActivityForResult());

        CropRotateActivity crop = pickFromGallery(jpeg("photo.jpg", 40, 30));
        // Back finishes with no result set, so the crop answers cancelled.
        crop.onBackPressed();
        answer(next(202), crop);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // A file that doesn't exist makes the crop screen finish inside onCreate.
        CropRotateActivity unreadable = pickFromGallery(new File(activity.getCacheDir(), "missing.jpg"));
        answer(next(202), unreadable);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither cancelled crop adds an overlay, so clear still finds nothing active.
        assertTrue(canvas().overlays.isEmpty());
        view("clearBtn").performClick();
        assertEquals("First select image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraButtonDoesNothingWithoutACameraApp() {
        view("cameraBtn").performClick();
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void overlayPositionsStayValidWhenOneIsDeleted() {
        // Built directly, outside any layout, to check the list rules on their own.
        DraggableImageView view = new DraggableImageView(activity, null);
        DraggableBitmap a = new DraggableBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        DraggableBitmap b = new DraggableBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals(0, view.addOverlayBitmap(a));
        assertEquals(1, view.addOverlayBitmap(b));
        // Deletes b, the active one; its place stays as a null, so the size stays 2.
        assertEquals(1, view.deleteActiveBitmap());
        assertEquals(2, view.overlays.size());
        // The search from the end skips the null at 1 and makes a, at 0, active.
        view.setActiveBitmap();
        assertEquals(0, view.active);
        // Refills position 1 with b and leaves a untouched.
        view.replaceOverlayBitmap(b, 1);
        assertSame(b, view.overlays.get(1));
        assertSame(a, view.overlays.get(0));
        view.removeAll();
        // With an empty list the loop never runs, and active is -1.
        view.setActiveBitmap();
        assertEquals(-1, view.active);
    }

    @Test
    public void cropPathIsTheNewestCropOrNull() throws Exception {
        // deleteFolder goes through cropFolder, which also records the folder that getCropImgPath
        // reads.
        MenuActivityHelper.deleteFolder(activity);
        assertNull(MenuActivityHelper.getCropImgPath());
        File older = new File(MenuActivityHelper.cropFolder(activity), "a.jpg");
        File newer = new File(MenuActivityHelper.cropFolder(activity), "b.jpg");
        assertTrue(older.createNewFile() && newer.createNewFile());
        // The older file is set 5 seconds back, so the later one wins the comparison.
        assertTrue(older.setLastModified(newer.lastModified() - 5000));
        assertEquals(newer.getAbsolutePath(), MenuActivityHelper.getCropImgPath());
        // Moving it 5 seconds past the other reverses the pick.
        older.setLastModified(newer.lastModified() + 5000);
        assertEquals(older.getAbsolutePath(), MenuActivityHelper.getCropImgPath());
    }
}

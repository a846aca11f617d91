/*
 * Runs a full-screen editor in which one background picture fills two stacked image views and the
 * user's photos sit as draggable overlays on one of them. Camera (request 200) and gallery (201)
 * results both go to CropRotateActivity (202), whose cropped file is loaded asynchronously and
 * passed to setTatooImage. The category screen (request 4) returns an index that swaps the
 * background. The counter index and replaceMap together decide whether a new photo adds an overlay
 * or refills one that was removed. Saving captures the whole canvas layout, and the static
 * showvisible and showInvisible reorder the two views through static fields set in onCreate.
 */
package com.zallatia.family.photo.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appintex.photocommon.MenuActivityHelper;
import com.appintex.photocommon.PhotoConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zallatia.family.photo.frames.constant.Constant;
import com.zallatia.family.photo.frames.constant.UtillSaveImage;
import com.zallatia.family.photo.frames.dragView.DraggableBitmap;
import com.zallatia.family.photo.frames.dragView.DraggableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class BackChangerActivity extends Activity implements View.OnClickListener {
    private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;
    /**
     * Maps slot number to overlay id; a slot gets an entry the first time a photo is placed there
     * and keeps it until onDestroy replaces the map after a save.
     */
    private HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();
    /**
     * Set when a cropped photo loads or a background is picked; the clear button opens the removal
     * dialog only when it is true, and nothing sets it back to false.
     */
    private boolean anyChange = false;
    /**
     * Static so the static show methods can reach the views; they hold whatever the latest
     * onCreate found, so those methods need onCreate to have run first.
     */
    private static DraggableImageView canvasImage;
    private static ImageView bgImageView;
    /**
     * Output target handed to the camera, kept because the camera writes the photo there instead
     * of returning it in the result intent.
     */
    private Uri mCurrentPhotoPath;
    private static RelativeLayout canvasLayout;
    /**
     * Next overlay slot: it rises by one for each photo placed and falls by one for each
     * successful removal.
     */
    int index = 0;
    private Bitmap frameBgBitmap;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Copy of the canvas from the last save; onDestroy resets the views only when it is non-null.
     */
    public Bitmap final_bitmap;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera may answer a new instance: it needs the Uri that the camera was given.
            mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        }
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.back_changer);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.intertialadmob));

        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so a fresh one is loaded after each
                // close.
                requestNewInterstitial();
                super.onAdClosed();
            }
        });
        BitmapFactory.decodeResource(getResources(),
                R.drawable.header);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);
        try {
            initialValue();

            if (frameBgBitmap != null) {
                // Stretches the background 10 pixels past the screen in each direction without
                // filtering, e.g. 1080 by 1920 becomes 1090 by 1930.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap,
                        dm.widthPixels + 10, dm.heightPixels + 10, false);

                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // canvasImage starts on top so its overlays can be dragged; saving later raises
        // bgImageView instead.
        canvasImage.bringToFront();
        cameraBtn = findViewById(R.id.cameraBtn);
        phonegalleryBtn = findViewById(R.id.phonegalleryBtn);
        categoryBtn = findViewById(R.id.categoryBtn);
        saveBtn = findViewById(R.id.saveBtn);
        clearBtn = findViewById(R.id.clearBtn);

        cameraBtn.setOnClickListener(this);
        phonegalleryBtn.setOnClickListener(this);
        categoryBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initialValue() throws IOException {

        Random random = new Random();
        // nextInt(21) yields 0 through 20 inclusive, used directly as the imageGallery index.
        int nextIndex = random.nextInt(21);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(),
                Constant.imageGallery[nextIndex]);

    }

    /**
     * Raises bgImageView above canvasImage and redraws the parent, the same order the save button
     * sets before capturing.
     */
    public static void showvisible(Context context) {
        bgImageView.bringToFront();
        canvasLayout.invalidate();

    }

    /**
     * Reverses showvisible, putting canvasImage and its overlays back on top.
     */
    public static void showInvisible(Context context) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:
                MenuActivityHelper.deleteFolder(this);
                dispatchTakePictureIntent();
                break;
            case R.id.phonegalleryBtn:
                MenuActivityHelper.deleteFolder(this);
                MenuActivityHelper.callGalleryApp(this);

                break;
            case R.id.categoryBtn:
                Intent intent = new Intent(this, BackGroundCategory.class);
                // Request code 4 is matched in onActivityResult, where the returned string is read
                // as a background index.
                startActivityForResult(intent, 4);
                break;
            case R.id.saveBtn:
                bgImageView.bringToFront();
                canvasLayout.invalidate();
                saveImage();

                break;
            case R.id.clearBtn:
                if (anyChange) {
                    removeImage();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "First select image", Toast.LENGTH_LONG).show();
                }

            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing; because of this return, the resultCode test under
        // request 200 always passes.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {

            case 200:
                try {
                    if (resultCode == RESULT_OK) {
                        // The result intent is not read here because the photo is at the Uri set
                        // in dispatchTakePictureIntent; a null Uri becomes an exception that is
                        // only logged.
                        if (mCurrentPhotoPath != null) {
                            Intent editIntent = new Intent(
                                    BackChangerActivity.this,
                                    CropRotateActivity.class);
                            editIntent.setData(mCurrentPhotoPath);
                            startActivityForResult(editIntent, 202);
                        } else {
                            throw new Exception();
                        }
                    }
                } catch (Exception ex) {
                    Log.v("", ex.toString());
                }

                break;

            case 201:
                if (data != null) {
                    if (null != data.getData()) {
                        // Reuses the gallery's own result intent, retargeted at
                        // CropRotateActivity, so the picked image's Uri reaches the cropper as its
                        // data.
                        data.setClass(BackChangerActivity.this,
                                CropRotateActivity.class);
                        startActivityForResult(data, 202);

                    }
                }

                break;

            case 202:

                // The crop output path comes from MenuActivityHelper, not from the result intent;
                // when it is null nothing happens.
                String imgUrl = MenuActivityHelper.getCropImgPath();

                String url = null;
                if (imgUrl != null) {
                    url = Uri.parse("file:///" + imgUrl).toString();
                }
                if (url != null) {
                    // Loading is asynchronous, so the overlay is added and anyChange set later in
                    // onLoadingComplete; a failed load only shows an error alert.
                    ImageLoader.getInstance().loadImage(url,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri,
                                                             View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri,
                                                            View view, FailReason failReason) {
                                    PhotoConstant
                                            .errorAlert(BackChangerActivity.this);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri,
                                                              View view, Bitmap loadedImage) {

                                    DraggableBitmap stamp = new DraggableBitmap(
                                            loadedImage);
                                    setTatooImage(stamp, "logo");
                                    anyChange = true;
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri,
                                                               View view) {

                                }

                            });
                }

                break;
            case 4:
                if (data != null) {
                    if (data != null) {
                        String result = data.getStringExtra("result");
                        // Integer.valueOf throws NumberFormatException if the extra is missing or
                        // not numeric, and the number must be a valid index into imageGallery.
                        int bitmapIndex = Integer.valueOf(result);

                        canvasImage.setImageBitmap(null);
                        canvasImage.destroyDrawingCache();

                        bgImageView.setImageBitmap(null);
                        bgImageView.destroyDrawingCache();


                        Bitmap background = BitmapFactory.decodeResource(
                                getResources(), Constant.imageGallery[bitmapIndex]);

                        // Scales to exactly the screen size with filtering, unlike the oversized
                        // scale in onCreate; frameBgBitmap is not updated, so removeImage still
                        // checks the startup bitmap.
                        background = Bitmap.createScaledBitmap(background,
                                screenWidth, screenHeight, true);

                        canvasImage.setImageBitmap(background);
                        bgImageView.setImageBitmap(background);

                        canvasImage.bringToFront();
                        anyChange = true;

                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * replaceMap maps each slot number to the overlay id returned by addOverlayBitmap. If the
     * current slot already has an id, that overlay is replaced instead of a new one being added.
     * Only the "logo" caller changes overlays.
     */
    public void setTatooImage(DraggableBitmap stamp, String tag) {

        // Example: three photos fill slots 0, 1 and 2 with ids from addOverlayBitmap and leave
        // index at 3. Any other tag changes no overlay and only raises and redraws the view.
        if (tag.equalsIgnoreCase("logo")) {
            if (!replaceMap.containsKey(index)) {
                replaceMap.put(index, canvasImage.addOverlayBitmap(stamp));
                index++;
            } else {

                canvasImage.replaceOverlayBitmap(stamp,
                        replaceMap.get(index).intValue());
                // index advances on both paths, so the next photo targets the following slot,
                // which may itself hold a refilled id.
                index++;
            }

        }

        canvasImage.bringToFront();
        canvasImage.invalidate();
    }

    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the camera Uri survives recreation while the
        // camera is open.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    protected void onResume() {
        // Requests a new ad on every resume, including the first, right after onCreate has already
        // requested one.
        requestNewInterstitial();
        super.onResume();
    }

    private void removeImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure to want to remove selected image?");

        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Decrementing index makes the next stamp target the previous slot, which
                        // now holds the deleted overlay's id, so the stamp fills its place.
                        if (frameBgBitmap != null) {
                            // A negative return means nothing was removed, and then index and
                            // replaceMap stay as they were.
                            int deleted = canvasImage.deleteActiveBitmap();
                            if (deleted >= 0) {
                                // Example: with index at 3, two removals returning ids a and then
                                // b set slot 2 to a and slot 1 to b, leaving index at 1; the next
                                // two photos refill b and then a, and the third adds a new overlay
                                // at slot 3.
                                index--;
                                replaceMap.put(index, deleted);
                            }
                            canvasImage.setActiveBitmap();

                            canvasImage.invalidate();

                        }

                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /*
     * Function: to Save image.
     */
    private void saveImage() {
        // The drawing cache has to be enabled to be read, and createBitmap copies it because
        // disabling the cache on the next line discards the cached bitmap.
        canvasLayout.setDrawingCacheEnabled(true);

        final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());

        canvasLayout.setDrawingCacheEnabled(false);
        UtillSaveImage.saveReal(final_bitmap, this);
        // The toast follows without checking any outcome of saveReal.
        Toast.makeText(getApplicationContext(), "Saved Successfully...",
                Toast.LENGTH_LONG).show();

    }

    // Take picture
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // From Android N a file Uri cannot be passed to another app, so a FileProvider
                    // content Uri under this authority is used; older versions pass the file Uri
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = FileProvider.getUriForFile(this,
                                "com.zallatia.family.photo.frames.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);

                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);

                    }

                } catch (Exception ex) {
                    // Launch errors are dropped without any message to the user.
                    ex.toString();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // If getExternalFilesDir returns null, createTempFile uses the system temporary directory
        // instead.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a random part between prefix and suffix, so two captures in the
        // same second still get distinct files.
        File image = File.createTempFile(
                timeStamp, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );

        return image;

    }

    protected void onDestroy() {
        super.onDestroy();
        // Views and the map are reset only if an image was saved during this instance.
        if (final_bitmap != null) {
            // removeAll drops the overlays, and both views then show the saved capture.
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();

            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            replaceMap = new HashMap<Integer, Integer>();
            System.gc();
        }

    }

}

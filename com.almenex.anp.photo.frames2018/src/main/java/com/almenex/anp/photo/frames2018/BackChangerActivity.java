/*
 * Builds a photo collage over a frame picked at random and scaled to the screen. Camera or gallery
 * photos go to CropRotateActivity, then ImageLoader loads the cropped file and adds it as a
 * draggable overlay on canvasImage. Saving copies canvasLayout's drawing cache, right away or
 * after the interstitial ad is closed. Results come back by request code: 4 for category, 200 for
 * camera, 201 for gallery and 202 for crop. The views are static so the static showvisible and
 * showInvisible can reach them, and replaceMap with index tracks overlay slots.
 */
package com.almenex.anp.photo.frames2018;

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
import com.almenex.anp.photo.frames2018.constant.Constant;
import com.almenex.anp.photo.frames2018.constant.UtillSaveImage;
import com.almenex.anp.photo.frames2018.dragView.DraggableBitmap;
import com.almenex.anp.photo.frames2018.dragView.DraggableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class BackChangerActivity extends Activity implements View.OnClickListener{
    /**
     * Copy of canvasLayout's drawing cache made by saveImage; once non-null it also turns on the
     * cleanup in onDestroy.
     */
    public Bitmap final_bitmap;
    /**
     * Set true when a category frame is chosen or a photo overlay is added, and never reset in
     * this class; the clear button opens the removal dialog only while it is true.
     */
    private boolean anyChange = false;
    /**
     * Random frame from initialValue; removeImage deletes overlays only while this is non-null.
     */
    private Bitmap frameBgBitmap;
    private InterstitialAd mInterstitialAd;
    /**
     * Static screen size from onCreate, shared by all instances and used to scale a frame picked
     * from the category screen.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Uri given to the camera as EXTRA_OUTPUT; read back when request 200 returns, possibly in a
     * recreated instance.
     */
    private Uri mCurrentPhotoPath;
    /**
     * Maps an overlay slot number (index) to the value from addOverlayBitmap or
     * deleteActiveBitmap; a filled slot makes setTatooImage replace rather than add.
     */
    private HashMap<Integer, Integer> replaceMap = new HashMap<>();

    /**
     * Static, so each newly created instance overwrites these with its own views.
     */
    private static DraggableImageView canvasImage;
    private static ImageView bgImageView;
    private static RelativeLayout canvasLayout;
    private ImageView clearBtn, saveBtn, cameraBtn, phonegalleryBtn, categoryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera may answer a new instance: it needs the Uri that the camera was given.
            mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        }

        // Full screen is set before setContentView, so the layout is inflated without a status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.back_changer);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialadmob));
        requestNewInterstitial();
        // The save button shows the ad when one is loaded, so the save runs here once the ad is
        // dismissed, and the next ad is requested.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                saveImage();
                requestNewInterstitial();
                super.onAdClosed();
            }
        });
        BitmapFactory.decodeResource(getResources(), R.drawable.header);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);
        try {
            initialValue();

            // Scaled two pixels per side past the screen with no filtering, e.g. a 1080x1920
            // screen gives 1090x1930; both views share this one bitmap.
            if (frameBgBitmap != null) {
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, displaymetrics.widthPixels + 10, displaymetrics.heightPixels + 10, false);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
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

    /**
     * Each call builds a fresh request; it runs from onCreate, onAdClosed and onResume.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initialValue() throws IOException {
        int min=0;
        // An empty array makes nextInt(0) throw IllegalArgumentException, which the IOException
        // catch in onCreate does not handle.
        int max=Constant.imageGallery.length;
        Random r = new Random();
        // nextInt(max - min) + min gives min to max - 1, an index of Constant.imageGallery.
        int frameIndex = r.nextInt(max - min) + min;
        frameBgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[frameIndex]);
    }

    /**
     * Puts bgImageView, which shows only the frame, above canvasImage and its overlays;
     * showInvisible brings canvasImage back on top.
     */
    public static void showvisible(Context context) {
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    public static void showInvisible(Context context) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cameraBtn:
                MenuActivityHelper.deleteFolder(this);
                dispatchTakePictureIntent();

                break;
            case R.id.phonegalleryBtn:
                MenuActivityHelper.deleteFolder(this);
                //For Open Gallery and Select App

                MenuActivityHelper.callGalleryApp(this);

                break;
            case R.id.categoryBtn:
                Intent intent = new Intent(BackChangerActivity.this, BackGroundCategory.class);
                // The chosen frame comes back as request 4 in onActivityResult.
                startActivityForResult(intent, 4);
                break;
            case R.id.saveBtn:
                // bgImageView is brought above canvasImage before the layout is captured, whether
                // the capture happens now or in onAdClosed.
                bgImageView.bringToFront();
                canvasLayout.invalidate();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
                else{
                    saveImage();
                }
                break;
            case R.id.clearBtn:
                // anyChange becomes true only after a frame or photo was added, so the dialog is
                // not offered on an untouched canvas.
                if (anyChange) {
                    removeImage();
                } else {
                    Toast.makeText(getApplicationContext(), "First select image", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the request-code switch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    if (data != null) {
                        if (data != null) {
                            // The "result" extra holds an index into Constant.imageGallery as a
                            // string; a null or non-numeric value makes Integer.valueOf throw
                            // NumberFormatException.
                            int position = Integer.valueOf(data.getStringExtra("result"));
                            // Both views are emptied before the new frame is decoded.
                            canvasImage.setImageBitmap(null);
                            canvasImage.destroyDrawingCache();
                            bgImageView.setImageBitmap(null);
                            bgImageView.destroyDrawingCache();

                            Bitmap frame = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[position]);
                            // Scaled to the exact screen size with filtering, unlike the random
                            // frame in onCreate.
                            frame = Bitmap.createScaledBitmap(frame, screenWidth, screenHeight, true);
                            canvasImage.setImageBitmap(frame);
                            bgImageView.setImageBitmap(frame);
                            canvasImage.bringToFront();
                            anyChange = true;
                        }
                    }
                    break;

                case 201:
                    if (data != null) {
                        if (null != data.getData()) {
                            // The gallery's result intent is reused: setClass sends it, with its
                            // data Uri, to CropRotateActivity, and the crop returns as request
                            // 202.
                            data.setClass(this, CropRotateActivity.class);
                            startActivityForResult(data, 202);
                        }
                    }
                    break;

                case 200:
                    if (resultCode != Activity.RESULT_CANCELED) {
                        try {
                            // Without a stored Uri the throw jumps to the catch, which only logs,
                            // so no crop is started.
                            if (null == mCurrentPhotoPath) {
                                throw new Exception();
                            }
                            Intent camera_intent = new Intent(this, CropRotateActivity.class);
                            camera_intent.setData(mCurrentPhotoPath);
                            startActivityForResult(camera_intent, 202);
                        } catch (Exception e) {
                            Log.v("", e.toString());
                        }
                    }
                    break;

                case 202:
                    // The cropped image's path is read from MenuActivityHelper, not from the
                    // result intent; a null path skips loading.
                    String imgUrl = MenuActivityHelper.getCropImgPath();
                    String url = null;
                    if (imgUrl != null) {
                        url = Uri.parse("file:///" + imgUrl).toString();
                    }
                    if (url != null) {
                        // The load runs asynchronously, and the overlay is added only in
                        // onLoadingComplete.
                        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                PhotoConstant.errorAlert(BackChangerActivity.this);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                // The loaded bitmap is wrapped as a draggable overlay, and
                                // anyChange is set after it is placed.
                                DraggableBitmap stamp = new DraggableBitmap(loadedImage);
                                setTatooImage(stamp, "logo");
                                anyChange = true;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Next overlay slot number: it goes up with each added photo and down with each deletion in
     * removeImage.
     */
    int index = 0;

    /**
     * Acts only on the "logo" tag. Example: the first photo finds slot 0 empty, adds an overlay,
     * stores slot 0 with the returned value, and index becomes 1. If deleteActiveBitmap then
     * returns d, index goes back to 0 and slot 0 holds d, so the next photo replaces overlay d and
     * index returns to 1.
     */
    public void setTatooImage(DraggableBitmap stamp, String tag) {

        if (tag.equalsIgnoreCase("logo")) {
            if (!replaceMap.containsKey(index)) {
                replaceMap.put(index, canvasImage.addOverlayBitmap(stamp));
                index++;
            } else {
                canvasImage.replaceOverlayBitmap(stamp, replaceMap.get(index));
                index++;
            }
        }
        canvasImage.bringToFront();
        canvasImage.invalidate();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera Uri so request 200 can still find it after the activity is recreated.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onResume() {

        // A new ad is requested on every resume, as well as in onCreate.
        requestNewInterstitial();
        super.onResume();
    }

    private void removeImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure to want to remove selected image?");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Deletion only runs when a random frame was decoded in onCreate.
                if (frameBgBitmap != null) {
                    int deleted = canvasImage.deleteActiveBitmap();
                    // The slot that index steps back to now names the deleted overlay's place,
                    // which the next photo fills.
                    if (deleted >= 0) {
                        // A negative result counts as nothing deleted, and index is left
                        // unchanged.
                        index--;
                        replaceMap.put(index, deleted);
                    }
                    // After the delete, setActiveBitmap is called and the canvas is redrawn.
                    canvasImage.setActiveBitmap();
                    canvasImage.invalidate();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveImage() {
        // The cache is enabled only around the copy; createBitmap copies it, so final_bitmap stays
        // usable after the cache is disabled.
        canvasLayout.setDrawingCacheEnabled(true);
        final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
        canvasLayout.setDrawingCacheEnabled(false);
        UtillSaveImage.saveReal(final_bitmap, this);
        // The toast is shown without checking what saveReal did.
        Toast.makeText(getApplicationContext(), "Saved Successfully...", Toast.LENGTH_LONG).show();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app handles the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, which skips the capture.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                try {
                    // From Android N on, the camera gets a content Uri from FileProvider under
                    // this authority; older versions get a plain file Uri. Both paths grant read
                    // permission and use request 200.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.almenex.anp.photo.frames2018.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // The timestamp is only a prefix: createTempFile adds random characters before ".jpg", so
        // two calls in the same second still get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // If getExternalFilesDir returns null, createTempFile falls back to the system temporary
        // directory.
        File image = File.createTempFile(timeStamp, ".jpg", storageDir);
        return image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only after at least one save. replaceMap is emptied along with the
        // overlays.
        if (final_bitmap != null){
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            // The static views are left showing the saved composite.
            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            replaceMap = new HashMap<>();
            // System.gc only asks the runtime to collect; it does not force it.
            System.gc();
        }
    }
}

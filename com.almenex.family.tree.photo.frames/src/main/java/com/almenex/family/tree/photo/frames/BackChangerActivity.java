/*
 * Runs a frame editor in which a random frame from Constant.imageGallery fills both canvasImage,
 * the view that also holds the draggable photo overlays, and bgImageView, a plain copy of the
 * frame. The camera, gallery, frame-picker, save and clear buttons lead into onActivityResult.
 * There, camera and gallery results are both sent to CropRotateActivity under request code 202.
 * The crop named by MenuActivityHelper.getCropImgPath is then loaded asynchronously and placed by
 * setTatooImage. index and replaceMap track overlay slots so that a photo added after a removal
 * takes the removed one's place. Saving captures canvasLayout's drawing cache straight away.
 */
package com.almenex.family.tree.photo.frames;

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
import com.almenex.family.tree.photo.frames.constant.Constant;
import com.almenex.family.tree.photo.frames.constant.UtillSaveImage;
import com.almenex.family.tree.photo.frames.dragView.DraggableBitmap;
import com.almenex.family.tree.photo.frames.dragView.DraggableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

/**
 * The views are static so that the static showvisible and showInvisible can reach them. Each
 * onCreate overwrites them, so they refer to the most recently created instance.
 */
public class BackChangerActivity extends Activity implements View.OnClickListener {
    private static DraggableImageView canvasImage;
    private static ImageView bgImageView;
    /**
     * Display size in pixels, filled in onCreate. Frames picked later are scaled to exactly this
     * size, and the startup frame to 10 pixels more each way.
     */
    private static int screenHeight = 0, screenWidth = 0;
    private static RelativeLayout canvasLayout;
    private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;
    private InterstitialAd mInterstitialAd;
    /**
     * The startup frame. removeImage deletes overlays only while it is non-null.
     */
    private Bitmap frameBgBitmap;
    /**
     * Output Uri given to the camera, built in dispatchTakePictureIntent and carried through saved
     * state across recreation.
     */
    private Uri mCurrentPhotoPath;
    /**
     * Set once a cropped photo is placed or a frame is picked. Until then, the clear button shows
     * a toast instead of the remove dialog.
     */
    private boolean anyChange = false;
    /**
     * Next replaceMap key. It rises by one per placed photo and falls by one per removal that
     * returns a non-negative position.
     */
    int index = 0;
    /**
     * Maps the running index to the value returned by addOverlayBitmap.
     */
    private HashMap<Integer, Integer> replaceMap = new HashMap<>();

    /**
     * The last composition captured by saveImage. It is non-null only after at least one save.
     */
    public Bitmap final_bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera may answer a new instance: it needs the Uri that the camera was given.
            mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.back_changer);

        mInterstitialAd = new InterstitialAd(BackChangerActivity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialadmob));

        // An ad is requested here, again on every onResume, and again whenever an ad closes.
        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Interstitial Ad was closed, load the next one
                requestNewInterstitial();
                super.onAdClosed();
            }
        });

        BitmapFactory.decodeResource(getResources(), R.drawable.header);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);

        try
        {
            // If decodeResource cannot decode the chosen frame it returns null, and the null check
            // below then leaves both views without a frame.
            initialValue();

            if (frameBgBitmap != null) {
                // Scaled without filtering to 10 pixels beyond the display each way; on a 720 x
                // 1280 display the frame becomes 730 x 1290.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, displayMetrics.widthPixels + 10, displayMetrics.heightPixels + 10, false);
                canvasImage.setImageBitmap(frameBgBitmap);

                // save frame bitmap
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // bring draggable view to front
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
     * Request New Interstitial
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // load add to intertial ad mob
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * With 6 frames, nextInt(6) gives 0 to 5. The decoded frame is left at its resource size for
     * onCreate to scale.
     */
    private void initialValue() throws IOException {
        // pick a random background frame
        int frameIndex = new Random().nextInt(Constant.imageGallery.length);
        // nextInt(length) yields an index of the imported array.
        frameBgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[frameIndex]);
    }

    /******************** show img ********************/
    public static void showvisible(Context con) {
        // Puts the plain frame copy above the overlay view and redraws, using the views stored by
        // the latest onCreate.
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    /******************** hide img ********************/
    public static void showInvisible(Context con) {
        // Returns to the order onCreate leaves, with the overlay view on top.
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // menu
            case R.id.saveBtn:
                // hide img
                bgImageView.bringToFront();
                // With bgImageView now on top, the capture draws the frame copy after canvasImage.
                // It stays on top until a new photo or frame brings canvasImage forward.
                canvasLayout.invalidate();
                // function call
                saveImage();
                break;
            case R.id.cameraBtn:
                // clear cache
                MenuActivityHelper.deleteFolder(this);
                // dispatch camera
                dispatchTakePictureIntent();
                break;
            case R.id.phonegalleryBtn:
                // clear cache
                MenuActivityHelper.deleteFolder(this);
                // gallery call
                MenuActivityHelper.callGalleryApp(this);
                break;
            case R.id.categoryBtn:
                // The picked frame comes back under request code 4, as a string index in the
                // "result" extra.
                Intent intent = new Intent(BackChangerActivity.this, BackGroundCategory.class);
                // start activity for result
                startActivityForResult(intent, 4);
                break;
            case R.id.clearBtn:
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
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (resultCode != RESULT_CANCELED) {
                        try {
                            // This Uri is set in dispatchTakePictureIntent and kept in saved
                            // state. Without it the capture is only logged.
                            if (mCurrentPhotoPath != null) {
                                Intent intent = new Intent(BackChangerActivity.this, CropRotateActivity.class);
                                intent.setData(mCurrentPhotoPath);
                                startActivityForResult(intent, 202);
                            } else {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            Log.v("", e.toString());
                        }
                    }
                    break;

                case 201:
                    // The returned intent keeps its data Uri, is re-aimed at CropRotateActivity
                    // and started again under 202. Gallery picks then end in the same crop step as
                    // camera shots.
                    if (data != null && data.getData() != null) {
                        data.setClass(BackChangerActivity.this, CropRotateActivity.class);
                        startActivityForResult(data, 202);
                    }
                    break;

                case 202:
                    String imgUrl = MenuActivityHelper.getCropImgPath();
                    String imagePath = null;
                    if (imgUrl != null) {
                        // changing image path string
                        imagePath = Uri.parse("file:///" + imgUrl).toString();
                    }
                    if (imagePath != null) {
                        // The load is asynchronous, so the overlay appears and anyChange is set
                        // only when loading completes. On failure, PhotoConstant.errorAlert is
                        // shown instead.
                        ImageLoader.getInstance().loadImage(imagePath, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                PhotoConstant.errorAlert(BackChangerActivity.this);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // creating draggable object
                                DraggableBitmap stamp = new DraggableBitmap(loadedImage);
                                // drawing tattoos on screen
                                setTatooImage(stamp, "logo");
                                anyChange = true;
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                    break;
                case 4:
                    if (data != null) {
                        if (data != null) {
                            // A missing or non-numeric extra makes Integer.valueOf throw
                            // NumberFormatException. An index outside Constant.imageGallery throws
                            // ArrayIndexOutOfBoundsException when the frame is decoded below.
                            int position = Integer.valueOf(data.getStringExtra("result"));
                            canvasImage.setImageBitmap(null);
                            // clear drawing cache
                            canvasImage.destroyDrawingCache();
                            bgImageView.setImageBitmap(null);
                            // clear drawing cache
                            bgImageView.destroyDrawingCache();
                            Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[position]);
                            // Unlike the startup frame, this one is scaled with filtering to
                            // exactly screenWidth by screenHeight, and both views share the one
                            // bitmap.
                            frameBitmap = Bitmap.createScaledBitmap(frameBitmap, screenWidth, screenHeight, true);
                            canvasImage.setImageBitmap(frameBitmap);
                            bgImageView.setImageBitmap(frameBitmap);
                            // bring draggable view to front
                            canvasImage.bringToFront();
                            anyChange = true;
                        }

                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Any tag other than "logo" places nothing and only raises and redraws canvasImage. Every slot
     * value in replaceMap is a position returned by addOverlayBitmap or deleteActiveBitmap.
     */
    public void setTatooImage(DraggableBitmap stamp, String tatooFor) {
        if (tatooFor.equalsIgnoreCase("logo")) {
            // An existing key at index means its overlay is replaced instead of a new one being
            // added. For example, with overlays 0, 1 and 2 (index 3), removing overlay 0 maps key
            // 2 to it and sets index to 2, so the next photo takes the place of overlay 0.
            if (!replaceMap.containsKey(index)) {
                // add overlay stamp to view
                replaceMap.put(index, canvasImage.addOverlayBitmap(stamp));
                index++;
            } else {
                canvasImage.replaceOverlayBitmap(stamp, replaceMap.get(index));
                index++;
            }
        }

        // bring draggable view to front
        canvasImage.bringToFront();
        // reset canvasImage
        canvasImage.invalidate();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the camera output Uri under the key that onCreate reads back when the activity is
        // recreated.
        outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    protected void onResume() {
        // A new ad request goes out on every resume.
        requestNewInterstitial();
        super.onResume();
    }

    /**
     * Only the Ok button changes anything; Cancel just closes the dialog.
     */
    private void removeImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure to want to remove selected image?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (frameBgBitmap != null) {
                    // Deletes the active overlay, then lowers index by one to a key that names
                    // the deleted overlay's place.
                    int deleted = canvasImage.deleteActiveBitmap();
                    // A negative return leaves index and replaceMap as they were.
                    if (deleted >= 0) {
                        index--;
                        replaceMap.put(index, deleted);
                    }
                    // setActiveBitmap and the redraw run even when nothing was deleted.
                    canvasImage.setActiveBitmap();
                    canvasImage.invalidate();

                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // remove dialog
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveImage() {
        canvasLayout.setDrawingCacheEnabled(true);
        // The cache is enabled just for this capture. createBitmap copies it into final_bitmap
        // before the cache is turned off again.
        final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
        canvasLayout.setDrawingCacheEnabled(false);

        // The toast follows right after saveReal returns.
        UtillSaveImage.saveReal(final_bitmap, this);
        Toast.makeText(getApplicationContext(), "Saved Successfully...", Toast.LENGTH_LONG).show();
    }

    /**
     * Needs a camera app that can handle ACTION_IMAGE_CAPTURE and a file created for its output;
     * if either is missing, nothing starts.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // ensure a camera app exists
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // error occurred
            }
            // continue if file created
            if (photoFile != null) {
                try {
                    // From N on, a file Uri passed to another app throws FileUriExposedException,
                    // so FileProvider supplies a content Uri under this app's authority. The
                    // read-grant flag is set on both branches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.almenex.family.tree.photo.frames.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        // let call intent
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        // let call intent
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception ex) {
                    // Any failure while starting the camera ends here, leaving the button with no
                    // visible effect.
                    ex.toString();
                }
            }
        }
    }

    /**
     * createTempFile inserts random digits between the timestamp prefix and .jpg, so shots taken
     * in the same second still get separate files in the app's external Pictures folder.
     */
    private File createImageFile() throws IOException {
        // create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                /* prefix */
                timeStamp,

                /* suffix */
                ".jpg",

                /* directory */
               storageDir
        );

        return image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup only runs if this instance saved an image.
        if (final_bitmap != null) {
            // remove all overlay
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            // clear drawing cache
            bgImageView.destroyDrawingCache();
            // reset canvasImage
            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            // clear hash map
            replaceMap = new HashMap<>();
            // System.gc only asks the runtime to collect garbage; it does not force it.
            System.gc();
        }
    }

}

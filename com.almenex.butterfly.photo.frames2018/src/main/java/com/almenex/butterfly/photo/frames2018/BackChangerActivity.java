/*
 * Builds a photo-frame editor around two stacked views that both start with one randomly chosen
 * frame from Constant.imageGallery: canvasImage, which also carries the draggable photo overlays,
 * and bgImageView, a plain copy of the frame. The buttons start camera, gallery, frame-picker,
 * save and clear flows, and their answers come back through onActivityResult. Camera and gallery
 * picks both pass through CropRotateActivity under request code 202. The cropped file named by
 * MenuActivityHelper.getCropImgPath is then loaded asynchronously and placed by setTatooImage. The
 * index counter and replaceMap decide whether a new photo is appended or fills the slot of one
 * removed earlier. Saving captures canvasLayout's drawing cache, and it waits for the interstitial
 * ad to close when one is loaded.
 */
package com.almenex.butterfly.photo.frames2018;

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
import com.almenex.butterfly.photo.frames2018.constant.Constant;
import com.almenex.butterfly.photo.frames2018.constant.UtillSaveImage;
import com.almenex.butterfly.photo.frames2018.dragView.DraggableBitmap;
import com.almenex.butterfly.photo.frames2018.dragView.DraggableImageView;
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
 * Shows a random background frame, lets the user stack camera or gallery photos on top as
 * draggable overlays, and saves the composed layout. The views are static, so they point at the
 * most recently created instance.
 */
public class BackChangerActivity extends Activity implements View.OnClickListener{

    // views
    /** image view to show selected image */
    private static DraggableImageView canvasImage;

    /** image view to show selected image */
    private static ImageView bgImageView;

    private ImageView cameraBtn,phonegalleryBtn,categoryBtn,saveBtn,clearBtn;

    /**
     * The startup frame, scaled to the display. removeImage checks it for null, so if the startup
     * decode failed, confirming a removal deletes nothing.
     */
    private Bitmap frameBgBitmap;

    // relative layout of this activity
    private static RelativeLayout canvasLayout;

    /**
     * Holds the copy of canvasLayout captured by the most recent saveImage, which is the bitmap
     * passed to UtillSaveImage.saveReal.
     */
    public Bitmap final_bitmap;

    /**
     * Display size in pixels, set in onCreate. A frame picked later is scaled to exactly this
     * size, while the startup frame gets 10 extra pixels in each direction.
     */
    private static int screenWidth,screenHeight;
    /**
     * Becomes true once a cropped photo is placed or a frame is picked. The clear button opens the
     * remove dialog only when it is true, and otherwise shows a toast.
     */
    private boolean anyChange=false;
    /**
     * Keys are values of index. Each value is a position returned by addOverlayBitmap or
     * deleteActiveBitmap. A key already present at the current index makes setTatooImage replace
     * instead of add.
     */
    private HashMap<Integer,Integer> replaceMap=new HashMap<Integer, Integer>();
    /**
     * Next key for replaceMap. It rises by one for each placed photo and falls by one for each
     * removal that returns a non-negative position.
     */
    int index=0;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState!=null){
            // The camera may answer a new instance: it needs the Uri that the camera was given.
            mCurrentPhotoPath=savedInstanceState.getParcelable("mCurrentPhotoPath");
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.back_changer);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialadmob));
        requestNewInterstitial();
        // Saving happens on close, so when the save button finds an ad loaded, the picture is
        // written only after the user dismisses the ad; a new ad is requested right after.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                saveImage();
                requestNewInterstitial();
                super.onAdClosed();
            }
        });
        BitmapFactory.decodeResource(this.getResources(),
                R.drawable.header);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        canvasImage = this.findViewById(R.id.canvasImage);
        bgImageView=this.findViewById(R.id.bgImageView);
        canvasLayout = this.findViewById(R.id.canvasLayout);

        // If decodeResource cannot decode the chosen frame it returns null, which skips the
        // scaling and leaves both views without a frame.
        try {
            initialValue();
            if(frameBgBitmap!=null){
                // Scaled without filtering to 10 pixels more than the display each way; on a 1080
                // x 1920 display the frame becomes 1090 x 1930.
                frameBgBitmap=Bitmap.createScaledBitmap(frameBgBitmap, displayMetrics.widthPixels+10, displayMetrics.heightPixels+10,
                        false);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);}
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Puts canvasImage, the view with the overlays, above bgImageView. Saving and showvisible
        // reverse this order.
        canvasImage.bringToFront();

        cameraBtn=this.findViewById(R.id.cameraBtn);
        phonegalleryBtn=this.findViewById(R.id.phonegalleryBtn);
        categoryBtn=this.findViewById(R.id.categoryBtn);
        saveBtn=this.findViewById(R.id.saveBtn);
        clearBtn=this.findViewById(R.id.clearBtn);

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
        // nextInt(max - min + 1) gives min to max inclusive, an index of Constant.imageGallery.
        int min=0,max=Constant.imageGallery.length-1;
        Random rand = new Random();
        // With 8 frames, max is 7 and nextInt(8) returns 0 to 7, so each frame can be drawn.
        int frameIndex = rand.nextInt((max - min) + 1) + min;
        frameBgBitmap=BitmapFactory.decodeResource(this
                .getResources(), Constant.imageGallery[frameIndex]);
    }

    /**
     * Raises the plain frame copy above the overlay view and redraws the layout, acting on the
     * views stored by the latest onCreate.
     */
    public static void showvisible(Context context){
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    /**
     * Restores the order that onCreate sets, with the overlay view on top.
     */
    public static void showInvisible(Context context){
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cameraBtn:
                // MenuActivityHelper.deleteFolder runs before each camera or gallery pick.
                MenuActivityHelper.deleteFolder(this);
                dispatchTakePictureIntent();
                break;

            case R.id.phonegalleryBtn:
                MenuActivityHelper.deleteFolder(this);
                MenuActivityHelper.callGalleryApp(this);
                break;

            case R.id.categoryBtn:
                // The chosen frame comes back under request code 4, as a string index in the
                // "result" extra.
                Intent intent=new Intent(this,BackGroundCategory.class);
                startActivityForResult(intent, 4);
                break;

            case R.id.saveBtn:
                // The frame copy is put on top before the capture, so bgImageView is drawn after
                // canvasImage. It stays on top until a new photo or frame brings canvasImage
                // forward again.
                bgImageView.bringToFront();
                canvasLayout.invalidate();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    saveImage();
                }
                break;

            case R.id.clearBtn:
                if(anyChange) {
                    removeImage();
                }
                else
                    Toast.makeText(getApplicationContext(),"First select image",Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are dropped here for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if(resultCode!=Activity.RESULT_CANCELED){
                        try {
                            // The output Uri comes from dispatchTakePictureIntent. A null Uri is
                            // turned into an exception that is only logged, so nothing else
                            // happens.
                            if(mCurrentPhotoPath!=null){
                                Intent editIntent = new Intent(this, CropRotateActivity.class);
                                editIntent.setData(mCurrentPhotoPath);
                                startActivityForResult(editIntent,202);
                            }else{
                                throw new Exception();
                            }
                        }
                        catch(Exception e){
                            Log.v("", e.toString());
                        }
                    }
                    break;
                case 201:
                    // The result intent itself is re-aimed at CropRotateActivity, keeping its data
                    // Uri, and started again under 202. This way gallery picks reach the same crop
                    // step as camera shots.
                    if(data!=null && data.getData()!=null){
                        data.setClass(this, CropRotateActivity.class);
                        startActivityForResult(data,202);
                    }
                    break;
                case 202:
                    String imgUrl = MenuActivityHelper.getCropImgPath();
                    String uri = null;
                    if(imgUrl!=null){
                        uri = Uri.parse("file:///" + imgUrl).toString();
                    }
                    if (uri != null) {
                        // Loading is asynchronous, so the overlay is added and anyChange is set
                        // only in onLoadingComplete. A failure shows PhotoConstant.errorAlert
                        // instead.
                        ImageLoader.getInstance().loadImage(uri,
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
                                    public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                        DraggableBitmap stamp=new DraggableBitmap(loadedImage);
                                        setTatooImage(stamp,"logo");
                                        anyChange=true;
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri,
                                                                   View view) {
                                    }
                                });
                    }
                    break;

                case 4:
                    if(data!=null) {
                        if(data!=null) {
                            // The index is parsed with Integer.valueOf. A missing or non-numeric
                            // extra throws NumberFormatException, and an index outside
                            // Constant.imageGallery throws ArrayIndexOutOfBoundsException.
                            String bgIndex = data.getStringExtra("result");

                            canvasImage.setImageBitmap(null);
                            canvasImage.destroyDrawingCache();
                            bgImageView.setImageBitmap(null);
                            bgImageView.destroyDrawingCache();

                            Bitmap background = BitmapFactory.decodeResource(this
                                    .getResources(), Constant.imageGallery[Integer.valueOf(bgIndex)]);

                            // Both views, emptied just above, then share this one bitmap. It is
                            // scaled with filtering to exactly screenWidth by screenHeight.
                            background = Bitmap.createScaledBitmap(background, screenWidth, screenHeight, true);

                            canvasImage.setImageBitmap(background);
                            bgImageView.setImageBitmap(background);

                            canvasImage.bringToFront();
                            anyChange=true;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Only the tag "logo" places a stamp; any other tag just raises and redraws canvasImage.
     * Trace: two photos give replaceMap {0:p0, 1:p1} and index 2. A removal that returns p sets
     * index to 1 and maps key 1 to p. The next photo finds key 1 and is passed to
     * replaceOverlayBitmap with p, and index returns to 2.
     */
    public void setTatooImage(DraggableBitmap stamp,String tag){
        if(tag.equalsIgnoreCase("logo")){
            if(!replaceMap.containsKey(index)){
                int pos=canvasImage.addOverlayBitmap(stamp);
                replaceMap.put(index,pos);
                index++;
            }else{
                canvasImage.replaceOverlayBitmap(stamp,replaceMap.get(index));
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
        // Keeps the camera output Uri while the camera app is in front, under the key that
        // onCreate reads back.
        outState.putParcelable("mCurrentPhotoPath",mCurrentPhotoPath);
    }

    @Override
    protected void onResume() {
        // An ad is requested on every resume, as well as in onCreate and after each ad closes.
        requestNewInterstitial();
        super.onResume();
    }

    /**
     * Acts only when a background frame was decoded at startup. The slot that index steps back to
     * then names the deleted overlay's place, which the next photo fills.
     */
    private void removeImage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure to want to remove selected image?");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(frameBgBitmap!=null){
                    // A negative return leaves index and replaceMap unchanged.
                    int pos=canvasImage.deleteActiveBitmap();
                    if(pos>=0){
                        index--;
                        replaceMap.put(index,pos);
                    }
                    // setActiveBitmap and the redraw run whether or not an overlay was deleted.
                    canvasImage.setActiveBitmap();
                    canvasImage.invalidate();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveImage(){
        // The cache is enabled only for the capture, and createBitmap copies it into final_bitmap
        // before the cache is turned off again.
        canvasLayout.setDrawingCacheEnabled(true);
        final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
        canvasLayout.setDrawingCacheEnabled(false);
        UtillSaveImage.saveReal(final_bitmap,BackChangerActivity.this);
        Toast.makeText(getApplicationContext(),"Saved Successfully...",Toast.LENGTH_LONG).show();
    }

    /**
     * Output Uri given to the camera. It is a content Uri from FileProvider on Android N and
     * later, and a file Uri before that.
     */
    private Uri mCurrentPhotoPath;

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
                    // From N on, handing a file Uri to another app throws FileUriExposedException,
                    // so the Uri comes from FileProvider under this app's authority. The
                    // read-grant flag is set on both branches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.almenex.butterfly.photo.frames2018.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception ex) {
                    ex.toString();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(timeStamp, ".jpg" , storageDir);
        return image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only after at least one save. It empties replaceMap along with the
        // overlays.
        if(final_bitmap!=null){
            // destroy bitmap and layouts
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            // After this cleanup, both views hold the saved composition rather than the frame.
            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            replaceMap = new HashMap<Integer,Integer>();
            // System.gc only asks the runtime to collect garbage; it does not force it.
            System.gc();
        }
    }
}

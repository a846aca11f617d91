/*
 * A fullscreen photo editor that opens on a background picked at random from a resource list and
 * stacks user photos on top of it as draggable overlays. A category screen (request 4) returns a
 * new background index. Camera photos (request 200) and gallery picks (request 201) both go
 * through CropRotateActivity (request 202), and the cropped file is then loaded and added as an
 * overlay on canvasImage. Overlay slots are tracked by index and replaceMap, so a slot freed by a
 * delete is refilled by the next photo. Save copies canvasLayout's drawing cache to a bitmap and
 * passes it to UtillSaveImage.
 */
package com.almenex.laptop.photo.frames;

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
import com.almenex.laptop.photo.frames.constant.Constant;
import com.almenex.laptop.photo.frames.constant.UtillSaveImage;
import com.almenex.laptop.photo.frames.dragView.DraggableBitmap;
import com.almenex.laptop.photo.frames.dragView.DraggableImageView;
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

	private ImageView cameraBtn,phonegalleryBtn,categoryBtn,saveBtn,clearBtn;
	/**
	 * Maps an overlay slot number (index) to the id returned by addOverlayBitmap.
	 */
	private HashMap<Integer,Integer> replaceMap = new HashMap<Integer, Integer>();
	/**
	 * Static so that the static showvisible and showInvisible can reach them without an instance;
	 * they point at the views of the most recently created instance, so they are only usable after
	 * onCreate has run.
	 */
	private static int screenWidth, screenHeight;
	private static RelativeLayout canvasLayout;
	private static DraggableImageView canvasImage;
	private static ImageView bgImageView;
	/**
	 * Set only by saveImage; onDestroy cleans up only when this is non-null.
	 */
	public Bitmap final_bitmap;
	private Bitmap frameBgBitmap;
	/**
	 * Becomes true once a background is picked or an overlay is added; until then the clear button
	 * shows a toast instead of the remove dialog.
	 */
	private boolean anyChange = false;
	/**
	 * Next overlay slot number: it rises by one for each added photo and falls by one when a
	 * delete succeeds.
	 */
	int index = 0;

	private InterstitialAd mInterstitialAd;

	/**
	 * Uri given to the camera as EXTRA_OUTPUT; request 200 reads the photo from here, because the
	 * camera's result intent is not used.
	 */
	private Uri mCurrentPhotoPath;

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
		// set the ad unit ID
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialadmob));

		// Load ads into Interstitial Ads
		requestNewInterstitial();

		// Loads a fresh ad each time one is closed, so another is ready for the next use.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				super.onAdClosed();
			}
		});

		BitmapFactory.decodeResource(getResources(), R.drawable.header);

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
				// Scaled 10 px wider and taller than the display, so a 1080x1920 screen gives a
				// 1090x1930 bitmap; both views share this same bitmap.
				frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap,
						dm.widthPixels+10, dm.heightPixels+10,
						false);
				canvasImage.setImageBitmap(frameBgBitmap);
				bgImageView.setImageBitmap(frameBgBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Keeps the overlay view above the plain background view, so overlays are drawn and
		// receive touches.
		canvasImage.bringToFront();

		//Buttons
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

	/**
	 * nextInt(21) yields an index from 0 to 20 inclusive, so the resource array is read at one of
	 * 21 positions.
	 */
	private void initialValue() throws IOException {

		Random random = new Random();
		int randomImg = random.nextInt(21);

		frameBgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[randomImg]);

	}

	/**
	 * Raises the plain background view above the overlay view, hiding the overlays; invalidate
	 * makes the parent redraw in the new order.
	 */
	public static void showvisible(Context context) {

		bgImageView.bringToFront();
		canvasLayout.invalidate();

	}

	/**
	 * Reverses showvisible by putting the overlay view back in front.
	 */
	public static void showInvisible(Context context) {
		canvasImage.bringToFront();
		canvasLayout.invalidate();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.cameraBtn :
			MenuActivityHelper.deleteFolder(BackChangerActivity.this);
			dispatchTakePictureIntent();
			break;
		case R.id.phonegalleryBtn :
			MenuActivityHelper.deleteFolder(BackChangerActivity.this);
			MenuActivityHelper.callGalleryApp(BackChangerActivity.this);
			break;
		case R.id.categoryBtn :
			Intent categoryIntent = new Intent(BackChangerActivity.this, BackGroundCategory.class);
			// Request code 4 is handled by case 4 in onActivityResult, which expects the chosen
			// index as a string extra.
			startActivityForResult(categoryIntent, 4);
			break;
		case R.id.saveBtn :
			bgImageView.bringToFront();
			canvasLayout.invalidate();
			saveImage();
			break;
		case R.id.clearBtn :
			if (anyChange) {
				removeImage();
			} else {
				Toast.makeText(getApplicationContext(), "First select image", Toast.LENGTH_LONG).show();
			}
			break;
		default :
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled pick, is ignored for every request
		// code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

				case 4:
					if (data != null) {
						Bitmap bitmap;
						String imageString = data.getStringExtra("result");
						// The "result" extra must be a decimal string, for example "3" selects
						// imageGallery[3]; a missing or non-numeric value makes Integer.valueOf
						// throw NumberFormatException.
						int currentIndex = Integer.valueOf(imageString);
						// Both views drop their old bitmap before the new one is decoded, so the
						// old one is no longer referenced here.
						canvasImage.setImageBitmap(null);
						canvasImage.destroyDrawingCache();
						bgImageView.setImageBitmap(null);
						bgImageView.destroyDrawingCache();

						bitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[currentIndex]);
						// This scales to exactly the screen size, unlike the +10 px used in
						// onCreate.
						bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth,
								screenHeight, true);

						canvasImage.setImageBitmap(bitmap);
						bgImageView.setImageBitmap(bitmap);
						canvasImage.bringToFront();
						anyChange = true;
					}
					break;

				// The camera wrote into mCurrentPhotoPath, so that Uri becomes the crop screen's
				// data; when it is null, the thrown exception is only logged and nothing else
				// happens.
				case 200 :
					try {
						if( mCurrentPhotoPath != null )
						{
							Intent it = new Intent(BackChangerActivity.this, CropRotateActivity.class );
							it.setData(mCurrentPhotoPath);
							startActivityForResult(it, 202 );
						}else{
							throw new Exception();
						}
					} catch ( Exception e )
					{
						Log.v("", e.toString() );
					}
					break;

				case 201 :
					if( data != null && data.getData() != null )
					{

						// The gallery's result intent is reused as-is and only retargeted, so the
						// picked Uri arrives as the crop screen's data.
						data.setClass(BackChangerActivity.this, CropRotateActivity.class );
						startActivityForResult(data, 202 );
					}
					break;

				case 202:
					String cropUri = null;
					String uri = MenuActivityHelper.getCropImgPath();
					if (uri != null) {
						cropUri = Uri.parse("file:///" + uri).toString();
					}

					if (cropUri != null)
					{
						// Loading is asynchronous: the overlay is added later, in
						// onLoadingComplete, and a failure shows an error alert instead.
						ImageLoader.getInstance().loadImage(cropUri, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
							{
								PhotoConstant.errorAlert(BackChangerActivity.this);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
							{
								DraggableBitmap bitmap = new DraggableBitmap(loadedImage);
								// "logo" is the only tag setTatooImage acts on; any other tag
								// would only bring the view to front.
								setTatooImage(bitmap, "logo");
								anyChange = true;
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}

						});
					}
			}
		}
	}


	/**
	 * set tatoo on the canvase layout
	 * @param bitmap
	 * @param tag 
	 */
	public  void setTatooImage(DraggableBitmap bitmap, String tag) {

		// A free slot gets a new overlay and its id is recorded; a slot that is already mapped,
		// which only happens after a delete, has its overlay replaced instead. Example: after two
		// photos the map is {0:id0, 1:id1} and index is 2. Deleting id1 sets index to 1, so the
		// next photo replaces id1 and index returns to 2.
		if (tag.equalsIgnoreCase("logo")) {
			if (!replaceMap.containsKey(index)) {
				replaceMap.put(index, canvasImage.addOverlayBitmap(bitmap));
				index++;
			} else {
				canvasImage.replaceOverlayBitmap(bitmap, replaceMap.get(index));
				index++;
			}
		}

		// Called after each overlay change, so new overlays are visible even if the background
		// view was raised.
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
		// Kept across recreation so a new instance can still finish request 200 after the camera
		// returns.
		outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onResume() {
		// A new ad request is made on every resume, on top of the ones from onCreate and
		// onAdClosed.
		requestNewInterstitial();
		super.onResume();
	}

	/**
	 * Remove Changes
	 */
	private void removeImage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BackChangerActivity.this);
		builder.setTitle("Remove Change!");
		builder.setMessage("Are you sure to want to remove selected image?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Deletion is only attempted when a background bitmap was decoded in onCreate.
				if (frameBgBitmap != null) {
					// The slot that index steps back to now names the deleted overlay's place,
					// which the next photo fills.
					int deleted = canvasImage.deleteActiveBitmap();
					// A negative id means nothing was deleted, so index and replaceMap stay
					// unchanged.
					if (deleted >= 0) {
						index--;
						replaceMap.put(index, deleted);
					}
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


	/**
	 * Save Image InFolder Method
	 */
	private void saveImage() {

		// The cache bitmap is copied before caching is switched off, because disabling the cache
		// releases the captured pixels.
		canvasLayout.setDrawingCacheEnabled(true);
		final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
		canvasLayout.setDrawingCacheEnabled(false);

		UtillSaveImage.saveReal(final_bitmap, BackChangerActivity.this);
		// The toast appears whenever saveReal returns, with no check of its outcome.
		Toast.makeText(getApplicationContext(), "Saved Successfully...", Toast.LENGTH_LONG).show();
	}

	private void dispatchTakePictureIntent() {

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// When no app can handle ACTION_IMAGE_CAPTURE, the tap does nothing.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File

			}
			if (photoFile != null) {
				try
				{
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
					{
						takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.almenex.laptop.photo.frames.provider", photoFile);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
						startActivityForResult(takePictureIntent,200);
					}else
					{
						takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoPath = Uri.fromFile(photoFile);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
						startActivityForResult(takePictureIntent,200);
					}
				} catch( Exception ex )
				{
					ex.toString();
				}
			}
		}
	}

	private File createImageFile() throws IOException {

		// The timestamp prefix plus the random suffix added by createTempFile gives unique .jpg
		// names inside the app's external Pictures directory.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(timeStamp, ".jpg", storageDir);

		return image;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only if an image was saved during this instance's life.
		if (final_bitmap != null) {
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

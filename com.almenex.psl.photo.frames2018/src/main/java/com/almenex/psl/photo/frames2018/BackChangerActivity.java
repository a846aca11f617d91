/*
 * Runs a full-screen frame editor that starts with a random frame from Constant.imageGallery, lets
 * the user pick another frame through BackGroundCategory, and adds photos as draggable overlays on
 * canvasImage. onActivityResult routes by request code: 4 for a frame choice, 200 for a camera
 * shot, 201 for an intent carrying an image Uri, and 202 for the crop result. Camera and 201
 * results both pass through CropRotateActivity, and the cropped file is loaded asynchronously with
 * ImageLoader. replaceMap and index track overlay ids, so a photo added after a delete takes the
 * deleted overlay's place. Saving captures canvasLayout as one bitmap.
 */
package com.almenex.psl.photo.frames2018;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appintex.photocommon.MenuActivityHelper;
import com.appintex.photocommon.PhotoConstant;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.almenex.psl.photo.frames2018.constant.Constant;
import com.almenex.psl.photo.frames2018.constant.UtillSaveImage;
import com.almenex.psl.photo.frames2018.dragView.DraggableBitmap;
import com.almenex.psl.photo.frames2018.dragView.DraggableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class BackChangerActivity extends Activity implements OnClickListener {

	/**
	 * Static so the static showvisible and showInvisible can reach these views; each onCreate
	 * overwrites them with the newest instance's views.
	 */
	private static DraggableImageView canvasImage;
	private static ImageView bgImageView;
	private static RelativeLayout canvasLayout;
	/**
	 * Maps an overlay sequence number to the id returned by addOverlayBitmap.
	 */
	private HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();
	/**
	 * Set true once a frame is chosen or a photo overlay is loaded; until then the clear button
	 * only shows a toast.
	 */
	private boolean anyChange = false;
	private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn,clearBtn;
	/**
	 * Filled in onCreate from the display metrics, then used to scale a frame chosen on the
	 * category screen to the exact screen size.
	 */
	private static int screenWidth, screenHeight;
	public Bitmap final_bitmap;
	private Bitmap frameBgBitmap;

	private InterstitialAd mInterstitialAd;

	/**
	 * The Uri the camera is told to write to; it is set just before the camera starts and read
	 * back under request code 200.
	 */
	private Uri mCurrentPhotoPath;

	/**
	 * Next sequence number used as a key into replaceMap; setTatooImage raises it by one and a
	 * successful delete lowers it by one.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The camera may answer a new instance: it needs the Uri that the camera was given.
			mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
		}
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.back_changer);

		mInterstitialAd=new InterstitialAd(BackChangerActivity.this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialadmob));
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				// Loads the next ad as soon as the shown one is closed.
				requestNewInterstitial();
				super.onAdClosed();
			}

		});

		BitmapFactory.decodeResource(getResources(), R.drawable.header);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		canvasImage = findViewById(R.id.canvasImage);
		bgImageView = findViewById(R.id.bgImageView);
		canvasLayout = findViewById(R.id.canvasLayout);
		// initialValue picks the frame; the scaled copy is 10 pixels wider and taller than the
		// screen, made without filtering, and both views show it.
		try {
			initialValue();
			if (frameBgBitmap != null) {
				frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, dm.widthPixels+10,
						dm.heightPixels+10, false);
				canvasImage.setImageBitmap(frameBgBitmap);
				bgImageView.setImageBitmap(frameBgBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// canvasImage starts above bgImageView; showvisible, showInvisible and the save button
		// change this order.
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
		Random rd = new Random();
		int highLimit = 21;
		int lowLimit = 0;
		// nextInt(21) yields 0 to 20, so only the first 21 of the 23 entries can be chosen here.
		int frameIndex = lowLimit + rd.nextInt(highLimit - lowLimit);
		frameBgBitmap = BitmapFactory.decodeResource(getResources(),Constant.imageGallery[frameIndex]);
	}

	/**
	 * Raises bgImageView over canvasImage and redraws the container; the Context argument is not
	 * used.
	 */
	public static void showvisible(Context context) {
		bgImageView.bringToFront();
		canvasLayout.invalidate();

	}

	/**
	 * Restores canvasImage to the top, the order onCreate sets.
	 */
	public static void showInvisible(Context context) {
		canvasImage.bringToFront();
		canvasLayout.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameraBtn:{
			MenuActivityHelper.deleteFolder(this);
			dispatchTakePictureIntent();
			break;
		}
		case R.id.phonegalleryBtn:{
			MenuActivityHelper.deleteFolder(this);
			MenuActivityHelper.callGalleryApp(this);
			break;
		}

		case R.id.saveBtn:
			// bgImageView is raised before the capture, so the saved bitmap shows the same
			// stacking as showvisible.
			bgImageView.bringToFront();
			canvasLayout.invalidate();
			saveImage();

			break;
		case R.id.categoryBtn:

			Intent categoryintent = new Intent(this, BackGroundCategory.class);
			// Request code 4 is matched in onActivityResult, which reads the chosen index from the
			// "result" extra.
			startActivityForResult(categoryintent, 4);

			break;
		case R.id.clearBtn:
			if (anyChange == true) {
			removeImage();
			} else {
				Toast.makeText(getApplicationContext(),"First select image", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancelled camera or crop, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 4:

					if (data != null) {
						// The index arrives as a string; a missing or non-numeric extra makes
						// Integer.valueOf throw, and a value outside 0 to 22 fails the array
						// lookup.
						int i = Integer.valueOf(data
									.getStringExtra("result"));

						canvasImage.setImageBitmap(null);
						canvasImage.destroyDrawingCache();

						bgImageView.setImageBitmap(null);
						bgImageView.destroyDrawingCache();

						frameBgBitmap = BitmapFactory.decodeResource(getResources(), Constant.imageGallery[i]);
						// Unlike onCreate, this scales to the exact screen size with filtering on.
						frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap,
								screenWidth, screenHeight, true);
						canvasImage.setImageBitmap(frameBgBitmap);
						bgImageView.setImageBitmap(frameBgBitmap);

						canvasImage.bringToFront();
						anyChange = true;
					}
					break;

				case 200:
					if (resultCode != Activity.RESULT_CANCELED) {
						try {
							// The camera only wrote to the Uri it was given, so a lost Uri throws
							// here; the catch just logs it and the crop screen does not open.
							if (mCurrentPhotoPath == null) {
								throw new Exception();
							}
							Intent editIntent = new Intent(this,
									CropRotateActivity.class);
							editIntent.setData(mCurrentPhotoPath);
							startActivityForResult(editIntent,
									202);
						} catch (Exception e) {
							Log.v("", e.toString());
						}
					}
					break;
				case 201:
					if (data != null) {
						if (data.getData() != null) {
							// The returned intent keeps its data Uri and is redirected to
							// CropRotateActivity under request code 202.
							data.setClass(this, CropRotateActivity.class);
							startActivityForResult(data,202);
						}
					}
					break;
				case 202:
					String imgUrl = MenuActivityHelper.getCropImgPath();
					String url = null;
					if (imgUrl != null) {
						url = Uri.parse("file:///" + imgUrl).toString();
					}
					if (url != null) {
						ImageLoader.getInstance().loadImage(url,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
																 View anchorView) {

									}

									@Override
									public void onLoadingFailed(String imageUri,
																View anchorView, FailReason reason) {
										PhotoConstant
												.errorAlert(BackChangerActivity.this);
									}

									@Override
									public void onLoadingComplete(String imageUri,
																  View anchorView, Bitmap loadedBmp) {

										// The loaded bitmap becomes a draggable overlay;
										// setTatooImage decides whether it is added or fills a
										// freed place.
										DraggableBitmap stamp = new DraggableBitmap(
												loadedBmp);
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

				default:
					break;
			}
		}
	}


	/**
	 * image set as tatoo.
	 */
	public void setTatooImage(DraggableBitmap dImage, String imgType) {

		// Only the "logo" type touches the overlays; any other type just raises and redraws
		// canvasImage. Example: three photos map keys 0, 1 and 2 to their overlay ids and leave
		// index at 3; deleting the overlay whose id is 0 sets index to 2 and maps key 2 to id 0;
		// the next photo finds key 2, replaces overlay 0 and moves index back to 3.
		if (imgType.equalsIgnoreCase("logo")) {
			if (!replaceMap.containsKey(index)) {
				replaceMap.put(index,canvasImage.addOverlayBitmap(dImage));
				index = index + 1;
			} else {
				canvasImage.replaceOverlayBitmap(dImage, replaceMap.get(index));
				index = index + 1;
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
		// Keeps the camera output Uri across recreation, so request 200 can still hand it to
		// CropRotateActivity.
		outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onResume() {
		// A new interstitial is requested on every resume, on top of the ones requested in
		// onCreate and after each close.
		requestNewInterstitial();
		super.onResume();
	}

	private void removeImage() {

		String message = "Are you sure to want to remove selected image?";
		AlertDialog.Builder b = new AlertDialog.Builder(BackChangerActivity.this);
		b.setTitle("Remove Change!");
		b.setMessage(message);
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (frameBgBitmap != null) {
					// Only a non-negative return is taken as the freed overlay id; a negative one
					// leaves index and replaceMap unchanged.
					int deleted = canvasImage.deleteActiveBitmap();
					// index steps back one, to a sequence number that now names the deleted
					// overlay's place, which the next photo fills.
					if (deleted >= 0) {
						index = index - 1;
						replaceMap.put(index, deleted);
					}
					canvasImage.setActiveBitmap();
					canvasImage.invalidate();

				}
			}
		});
		b.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		AlertDialog alert = b.create();
		alert.show();
	}

	private void saveImage() {

		// canvasLayout is drawn into its drawing cache only for this capture, so the saved image
		// holds every child view in its current order.
		canvasLayout.setDrawingCacheEnabled(true);
		final_bitmap = Bitmap.createBitmap(canvasLayout
				.getDrawingCache());
		canvasLayout.setDrawingCacheEnabled(false);
		// final_bitmap stays set after saving, which is what makes onDestroy run its cleanup.
		UtillSaveImage.saveReal(final_bitmap, this);
		Toast.makeText(getApplicationContext(), "Saved Successfully...",
				Toast.LENGTH_LONG).show();

	}


	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			// If the file cannot be created, the exception is dropped and photoFile stays null, so
			// the camera is not started.
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {

			}

			if (photoFile != null) {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						takePictureIntent
								.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoPath = FileProvider.getUriForFile(
								BackChangerActivity.this,
								"com.almenex.psl.photo.frames2018.provider", photoFile);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								mCurrentPhotoPath);
						startActivityForResult(takePictureIntent,
								200);
					} else {
						takePictureIntent
								.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoPath = Uri.fromFile(photoFile);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								mCurrentPhotoPath);
						startActivityForResult(takePictureIntent,
								200);
					}
				} catch (Exception ex) {
					ex.toString();
				}
			}
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		@SuppressLint("SimpleDateFormat")
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// getExternalFilesDir gives this app's own Pictures folder; createTempFile adds random
		// characters after the timestamp prefix, so two photos taken in the same second still get
		// distinct names.
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(timeStamp,/* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);
		return image;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs only if an image was saved during this instance.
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

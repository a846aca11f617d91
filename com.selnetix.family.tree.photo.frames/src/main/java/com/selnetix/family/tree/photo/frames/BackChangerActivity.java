/*
 * Runs a full-screen editor that shows a random frame under draggable photo overlays and saves the
 * combined picture. Photos follow a fixed chain of requests: the camera (200) or the gallery (201)
 * leads to CropRotateActivity (202), whose cropped file is loaded asynchronously and then added to
 * canvasImage by setTatooImage. Choosing a frame (request 4) replaces the image in both
 * canvasImage and bgImageView. The two views, the layout and the screen size are static, so
 * showvisible and showInvisible can reorder the views from static code once onCreate has set them.
 * Overlay ids are kept in replaceMap under the counter index, which removeImage steps back so a
 * later photo refills a deleted overlay's place.
 */
package com.selnetix.family.tree.photo.frames;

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
import com.selnetix.family.tree.photo.frames.constant.Constant;
import com.selnetix.family.tree.photo.frames.constant.UtillSaveImage;
import com.selnetix.family.tree.photo.frames.dragView.DraggableBitmap;
import com.selnetix.family.tree.photo.frames.dragView.DraggableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class BackChangerActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Set true by a frame pick or an added overlay and never reset to false here; the clear button
	 * shows its dialog only when this is true.
	 */
	private boolean anyChange = false;
	private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;

	/**
	 * Random starting frame; removeImage deletes overlays only while this is non-null.
	 */
	private Bitmap frameBgBitmap;
	/**
	 * Static so the static view-ordering methods can use it; onCreate reassigns it on each new
	 * instance. Overlay add, replace and delete calls on it use the ids kept in replaceMap.
	 */
	private static DraggableImageView canvasImage;
	private static RelativeLayout canvasLayout;
	/**
	 * Static for the same reason as canvasImage; it shows the frame alone, with no overlays.
	 */
	private static ImageView bgImageView;
	/**
	 * Maps an overlay slot number to the id returned by addOverlayBitmap.
	 */
	private HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();

	/**
	 * Kept from onCreate for scaling frames chosen later on the category screen.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Next slot key for replaceMap; it goes up by one for each added photo and down by one for
	 * each deleted overlay.
	 */
	int index = 0;
	/**
	 * Reloaded in onCreate, on every onResume and after each close through requestNewInterstitial.
	 */
	private InterstitialAd mInterstitialAd;
	/**
	 * Assigned only by saveImage; its presence makes onDestroy reset the views.
	 */
	public Bitmap final_bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The camera may answer a new instance: it needs the Uri that the camera was given.
			mCurrentPhotoPath = savedInstanceState.getParcelable("mCurrentPhotoPath");
		}

		// make it full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.back_changer);
		// The ad unit id comes from a string resource; the first load starts before the close
		// listener is attached.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd
				.setAdUnitId(getResources().getString(R.string.intertialadmob));

		requestNewInterstitial();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {

				requestNewInterstitial();
				super.onAdClosed();
			}
		});

		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.header);

		// The display size is used for both the starting frame's scaling and later frame picks.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		canvasImage = findViewById(R.id.canvasImage);
		bgImageView = findViewById(R.id.bgImageView);
		canvasLayout = findViewById(R.id.canvasLayout);

		// initialValue declares IOException; if it is thrown, only the trace is printed and
		// onCreate carries on.
		try {
			initialValue();
			if (frameBgBitmap != null) {
				// Scales to 10 pixels beyond the screen in each direction without filtering, e.g.
				// 730 x 1290 on a 720 x 1280 display, and shows the result in both views.
				frameBgBitmap = Bitmap
						.createScaledBitmap(frameBgBitmap,
								metrics.widthPixels + 10,
								metrics.heightPixels + 10, false);
				canvasImage.setImageBitmap(frameBgBitmap);
				bgImageView.setImageBitmap(frameBgBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Draws the overlay layer above bgImageView, the same order showInvisible restores.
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
	 * Each call starts a new load with a default request.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	private void initialValue() throws IOException {
		// Chooses uniformly among all frames; with 21 entries nextInt returns 0 to 20.
		Random random = new Random();
		// nextInt(length) yields an index of Constant.imageGallery.
		int frameindex = random.nextInt(Constant.imageGallery.length);
		frameBgBitmap = BitmapFactory.decodeResource(this.getResources(),
				Constant.imageGallery[frameindex]);
	}

	/**
	 * Uses the static views, so it only works after onCreate has run; bgImageView is then drawn
	 * above the overlays.
	 */
	public static void showvisible(Context context) {
		bgImageView.bringToFront();
		canvasLayout.invalidate();
	}

	/**
	 * Puts canvasImage and its overlays back above the plain frame, undoing showvisible.
	 */
	public static void showInvisible(Context context) {
		canvasImage.bringToFront();
		canvasLayout.invalidate();
	}

	/**
	 * Ids not listed reach default and do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cameraBtn:
			// deleteFolder is called before both the camera and the gallery pick.
			MenuActivityHelper.deleteFolder(this);
			dispatchTakePictureIntent();
			break;
		case R.id.phonegalleryBtn:
			MenuActivityHelper.deleteFolder(this);
			MenuActivityHelper.callGalleryApp(this);
			break;
		case R.id.categoryBtn: {
			// Request 4; onActivityResult reads the chosen position from the "result" string
			// extra.
			Intent categoryIntent = new Intent(BackChangerActivity.this,
					BackGroundCategory.class);
			startActivityForResult(categoryIntent, 4);
		}
			break;
		case R.id.saveBtn: {
			// The frame-only view is moved on top before the layout is captured, and it stays
			// there until canvasImage is raised again.
			bgImageView.bringToFront();
			canvasLayout.invalidate();
			saveImage();
			break;
		}
		case R.id.clearBtn: {
			// Without an earlier frame pick or overlay, only a toast is shown.
			if (anyChange) {
				removeImage();
			} else {
				Toast.makeText(getApplicationContext(), "First select image",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored whatever the request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 4: {
				if (data != null) {
					if (data != null) {
						// The position arrives as text, e.g. "0" picks Constant.imageGallery[0],
						// the first frame; both views are emptied before decoding it.
						int position = Integer.valueOf(data
								.getStringExtra("result"));
						canvasImage.setImageBitmap(null);
						canvasImage.destroyDrawingCache();

						bgImageView.setImageBitmap(null);
						bgImageView.destroyDrawingCache();
						Bitmap selectedbitmap = BitmapFactory.decodeResource(
								getResources(), Constant.imageGallery[position]);
						// A picked frame is scaled to exactly screenWidth x screenHeight with
						// filtering, unlike the enlarged, unfiltered starting frame.
						selectedbitmap = Bitmap.createScaledBitmap(
								selectedbitmap, screenWidth, screenHeight, true);
						canvasImage.setImageBitmap(selectedbitmap);
						bgImageView.setImageBitmap(selectedbitmap);
						canvasImage.bringToFront();
						anyChange = true;
					}
				}
				break;
			}

			// camera capture finished
			case 200: {

				if (resultCode != RESULT_CANCELED) {
					try {
						// mCurrentPhotoPath is set when the camera intent is started and kept in
						// saved state; if it is null, the throw skips straight to the log.
						if (mCurrentPhotoPath == null)
							throw new Exception();
						// The camera wrote into the file behind mCurrentPhotoPath, so that Uri is
						// what CropRotateActivity receives as data.
						Intent cropIntent = new Intent(
								BackChangerActivity.this,
								CropRotateActivity.class);
						cropIntent.setData(mCurrentPhotoPath);
						startActivityForResult(cropIntent, 202);

					} catch (Exception e) {

						Log.v("", e.toString());
					}
				}
				break;
			}
			// image picked from gallery
			case 201: {
				// The picker's own Intent is reused with only its target class changed, so the
				// chosen Uri stays as its data.
				if (data != null && data.getData() != null) {
					data.setClass(BackChangerActivity.this,
							CropRotateActivity.class);
					startActivityForResult(data, 202);
				}

				break;
			}
			// crop/rotate finished
			case 202: {
				String imageUri = MenuActivityHelper.getCropImgPath();
				if (imageUri != null)
					imageUri = Uri.parse("file:///" + imageUri).toString();
				if (imageUri != null) {
					// use Universal image loader

					ImageLoader.getInstance().loadImage(imageUri,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,View v) {
								}

								@SuppressWarnings("deprecation")
								@Override
								public void onLoadingFailed(String imageUri,View v,
										FailReason reason) {
									// On a failed load no overlay is added, and index and
									// replaceMap stay as they were.
									PhotoConstant.errorAlert(BackChangerActivity.this);

								}

								@SuppressWarnings("deprecation")
								@Override
								public void onLoadingComplete(String imageUri,
										View v, Bitmap loadedImage) {

									// Each successful load adds or replaces exactly one overlay
									// through the "logo" branch.
									DraggableBitmap bmp = new DraggableBitmap(
											loadedImage);
									setTatooImage(bmp, "logo");
									anyChange = true;

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View v) {

								}
							});
				}
				break;
			}

			}
		}

	}

	/**
	 * Only the "logo" tag changes overlays. Trace: index 0 and an empty map give put(0, new id)
	 * and index 1; a second photo gives put(1, id) and index 2; after one deletion index is 1 and
	 * slot 1 holds the deleted id, so the next photo replaces it.
	 */
	public void setTatooImage(DraggableBitmap bmp, String tagName) {

		if (tagName.equalsIgnoreCase("logo")) {

			// A missing key means a fresh slot, so a new overlay is added and its returned id is
			// stored.
			if (!replaceMap.containsKey(index)) {

				replaceMap.put(index, canvasImage.addOverlayBitmap(bmp));
				index++;
			} else {
				// An existing key holds the id of a deleted overlay, which the new bitmap
				// replaces.
				canvasImage.replaceOverlayBitmap(bmp,
						replaceMap.get(index).intValue());
				index++;
			}
		}
		// Runs for any tag, so canvasImage is raised and redrawn even when nothing was added.
		canvasImage.bringToFront();
		canvasImage.invalidate();
	}

	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets onCreate recover the camera Uri if the activity is recreated while the camera is
		// open.
		outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onResume() {
		// A new ad request is made on each resume, in addition to the ones in onCreate and after
		// each close.
		requestNewInterstitial();
		super.onResume();
	}

	private void removeImage() {
		// Deletion happens only when Ok is pressed; Cancel closes the dialog with no change.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove Change!");
		builder.setMessage("Are you sure to want to remove selected image?");
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						if (frameBgBitmap != null) {

							// A negative return counts as nothing deleted, so index and replaceMap
							// are left unchanged.
							int deleted = canvasImage.deleteActiveBitmap();
							// Steps index back, e.g. from 2 to 1, and maps slot 1 to the deleted
							// overlay's place, so the next crop result fills it.
							if (deleted >= 0) {
								index--;
								replaceMap.put(index, deleted);
							}
							// Called after every delete attempt, before the redraw.
							canvasImage.setActiveBitmap();
							canvasImage.invalidate();
						}

					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void saveImage() {

		// getDrawingCache returns the rendered layout, every child included, only while the cache
		// is enabled; the bitmap is taken from it before the cache is turned off.
		canvasLayout.setDrawingCacheEnabled(true);
		final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
		canvasLayout.setDrawingCacheEnabled(false);
		// final_bitmap stays set after saving, which is what onDestroy checks.
		UtillSaveImage.saveReal(final_bitmap, BackChangerActivity.this);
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
			// If creating the file throws, photoFile stays null and the camera is never opened.
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

						takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

						// The authority string must match the FileProvider declared in the
						// manifest, or getUriForFile throws and the catch below runs.
						mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.selnetix.family.tree.photo.frames.provider", photoFile);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
						startActivityForResult(takePictureIntent, 200);
					} else {
						takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoPath = Uri.fromFile(photoFile);
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
						startActivityForResult(takePictureIntent, 200);
					}
				} catch (Exception ex) {
					// Exceptions end here with no log entry or user message.
					ex.toString();
				}
			}
		}
	}

	/**
	 * Set just before the camera starts, saved in onSaveInstanceState, and read when request 200
	 * returns.
	 */
	private Uri mCurrentPhotoPath;

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// App-specific pictures folder; it can be null when external storage is unavailable, and
		// createTempFile then uses the default temp directory.
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The prefix is the time in the yyyyMMdd_HHmmss pattern, and createTempFile adds random
		// characters, so repeated captures in one second do not collide.
		File image = File.createTempFile(timeStamp,  /* prefix */
				".jpg",         /* suffix */
				storageDir      /* directory */
		);

		return image;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map is cleared only if an image was saved in this instance.
		if(final_bitmap!=null){
			// Removes every overlay and shows the saved picture in both static views, which stay
			// referenced after this instance ends.
			canvasImage.removeAll();
			bgImageView.setImageBitmap(null);
			bgImageView.destroyDrawingCache();
			canvasImage.setImageBitmap(final_bitmap);
			bgImageView.setImageBitmap(final_bitmap);
			
			replaceMap =new HashMap<Integer, Integer>();
			// System.gc only asks the VM for a collection.
			System.gc();
		}
		
	}
}

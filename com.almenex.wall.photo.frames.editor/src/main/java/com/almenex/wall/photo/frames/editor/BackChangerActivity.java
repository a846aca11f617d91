/*
 * Runs a full-screen editor that shows a randomly chosen frame, lets the user lay their own photos
 * over it as draggable overlays, and saves the combined picture. A photo reaches the canvas in
 * three steps: the camera result (request 200) or the gallery result (request 201) goes to
 * CropRotateActivity (request 202), and the cropped file is then loaded by Universal Image Loader
 * and passed to setTatooImage. Picking a frame (request 4) swaps the image in both canvasImage and
 * bgImageView. The views and screen size are static so the static showvisible and showInvisible
 * can reorder the views, but only after onCreate has assigned them.
 */
package com.almenex.wall.photo.frames.editor;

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
import com.almenex.wall.photo.frames.editor.constant.Constant;
import com.almenex.wall.photo.frames.editor.constant.UtillSaveImage;
import com.almenex.wall.photo.frames.editor.dragView.DraggableBitmap;
import com.almenex.wall.photo.frames.editor.dragView.DraggableImageView;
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
	/**
	 * Static so the static showvisible and showInvisible can reach it; each onCreate overwrites it
	 * with the newest instance's view.
	 */
	private static ImageView bgImageView;
	private static RelativeLayout canvasLayout;
	/**
	 * Holds the frame and every photo overlay; its add, replace and delete calls return or take
	 * the integer ids kept in replaceMap.
	 */
	private static DraggableImageView canvasImage;
	/**
	 * Random starting frame decoded in onCreate; removeImage deletes overlays only while this is
	 * non-null.
	 */
	private Bitmap frameBgBitmap;
	/**
	 * Set by saveImage; onDestroy resets the views only when this is non-null.
	 */
	public  Bitmap final_bitmap;
	/**
	 * Maps a slot number to an overlay id. removeImage rewrites a slot with the deleted overlay's
	 * id instead of removing the entry, so that slot is reused.
	 */
	private HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();
	private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn,
			clearBtn;
	/**
	 * Becomes true after a frame pick or an added overlay and is never set back to false in this
	 * class; the clear button opens its dialog only when this is true.
	 */
	private boolean anyChange = false;
	/**
	 * Filled in onCreate and used to scale a frame picked from the category screen.
	 */
	private static int screenWidth, screenHeight;
	/**
	 * Uri given to the camera as EXTRA_OUTPUT, then passed as data to CropRotateActivity when the
	 * camera returns.
	 */
	private Uri mCurrentPhotoPath;
	/**
	 * Next overlay slot: setTatooImage raises it by one per added photo, and removeImage lowers it
	 * by one per deleted overlay.
	 */
	int index = 0;
	private InterstitialAd mInterstitialAd;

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
		// The listener is attached after the first load; onAdClosed starts a new load once a shown
		// ad is dismissed.
		mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intertialadmob));
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					requestNewInterstitial();
					super.onAdClosed();
				}
        	});
		
		BitmapFactory.decodeResource(getResources(), R.drawable.header);

		// The display size is used for the initial frame scaling below and is also kept in the
		// static fields for later frame picks.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		canvasImage = findViewById(R.id.canvasImage);
		bgImageView = findViewById(R.id.bgImageView);
		canvasLayout = findViewById(R.id.canvasLayout);
		// initialValue declares IOException; if it is thrown, the trace is printed and the buttons
		// are still wired up below.
		try {
			initialValue();
			if (frameBgBitmap != null) {
				// Scales the starting frame to 10 pixels more than the screen each way without
				// filtering, e.g. 1090 x 1930 on a 1080 x 1920 display; the same bitmap goes into
				// both views.
				frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap,
						dm.widthPixels + 10, dm.heightPixels + 10, false);
				canvasImage.setImageBitmap(frameBgBitmap);
				bgImageView.setImageBitmap(frameBgBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Draws the overlay layer above bgImageView, the order that showInvisible also restores.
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
	 * Builds a request with no extra settings and starts loading it into the single
	 * InterstitialAd.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
			.build();
		 
			mInterstitialAd.loadAd(adRequest);
	}

	private void initialValue() throws IOException {

		// Picks a frame uniformly from the whole gallery; e.g. with 21 entries, nextInt returns 0
		// to 20, and decodeResource loads that drawable before onCreate scales it.
		Random r = new Random();
		// nextInt(length) gives an index of Constant.imageGallery for the starting frame.
		int frameIndex = r.nextInt(Constant.imageGallery.length);
		frameBgBitmap = BitmapFactory.decodeResource(getResources(),
				Constant.imageGallery[frameIndex]);

	}

	/**
	 * Depends on the static views set by onCreate; draws bgImageView above canvasImage and asks
	 * the layout to redraw.
	 */
	public static void showvisible(Context context) {
		bgImageView.bringToFront();
		canvasLayout.invalidate();

	}

	/**
	 * The reverse of showvisible: canvasImage and its overlays are drawn above the plain frame
	 * again.
	 */
	public static void showInvisible(Context context) {
		canvasImage.bringToFront();
		canvasLayout.invalidate();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The camera and gallery buttons both call deleteFolder before starting a new capture or
		// pick.
		case R.id.cameraBtn:
			MenuActivityHelper.deleteFolder(this);
			dispatchTakePictureIntent();

			break;

		case R.id.categoryBtn:

			// Request code 4 is matched in onActivityResult, which expects the chosen position as
			// a string extra named "result".
			Intent intent = new Intent(this, BackGroundCategory.class);
			startActivityForResult(intent, 4);
			break;

		case R.id.clearBtn:
			if (anyChange) {
				removeImage();
			} else {
				Toast.makeText(getApplicationContext(),
						"First select image", Toast.LENGTH_LONG).show();
			}

			break;

		case R.id.phonegalleryBtn:
			MenuActivityHelper.deleteFolder(this);
			MenuActivityHelper.callGalleryApp(this);
			break;

		case R.id.saveBtn:
			// bgImageView is moved on top before the capture, so the saved picture has the
			// frame-only view drawn above canvasImage; this order stays until showInvisible, a
			// frame pick or a new overlay raises canvasImage again.
			bgImageView.bringToFront();
			canvasLayout.invalidate();
			saveImage();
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

			case 4:

				if (data != null) {
					if (data!=null) {
						int pos;
						// The frame screen returns the position as text; e.g. "3" selects
						// Constant.imageGallery[3], the fourth frame. Both views are emptied
						// before that frame is decoded.
						pos = Integer.valueOf(data.getStringExtra("result"));
						canvasImage.setImageBitmap(null);
						canvasImage.destroyDrawingCache();
						bgImageView.setImageBitmap(null);
						bgImageView.destroyDrawingCache();
						Bitmap frameBitmap = BitmapFactory.decodeResource(this.getResources(), Constant.imageGallery[pos]);
						// Unlike the starting frame, a picked frame is scaled to exactly the
						// screen size, with filtering.
						frameBitmap = Bitmap.createScaledBitmap(frameBitmap, screenWidth, screenHeight, true);
						canvasImage.setImageBitmap(frameBitmap);
						bgImageView.setImageBitmap(frameBitmap);
						canvasImage.bringToFront();
						anyChange = true;
					
					}
				}

				break;
			// Camera result: the photo was written to the file behind mCurrentPhotoPath, so that
			// Uri, not the returned Intent, is sent to CropRotateActivity.
			case 200:

				if (resultCode == RESULT_CANCELED) {
				} else {
					try {
						if (mCurrentPhotoPath == null)
							throw new Exception();
						Intent i = new Intent(this, CropRotateActivity.class);
						i.setData(mCurrentPhotoPath);
						startActivityForResult(i, 202);
					} catch (Exception e) {
						Log.v("", e.toString());
					}
				}
				break;
			// Gallery result: the returned Intent is reused with its class switched to
			// CropRotateActivity, so the picked Uri travels as its data.
			case 201:
				if ((data != null) && (data.getData() != null)) {
					data.setClass(this, CropRotateActivity.class);
					startActivityForResult(data, 202);
				}
				break;
			case 202:
				String path = MenuActivityHelper.getCropImgPath();
				String imageUri = null;
				if (path != null) {
					imageUri = Uri.parse("file:///" + path).toString();
				}
				if (imageUri != null) {
					// Loading is asynchronous, so the listener adds the overlay or shows the error
					// alert after onActivityResult has returned.
					ImageLoader.getInstance().loadImage(imageUri,
							new ImageLoadingListener() {
								
								@Override
								public void onLoadingStarted(String imageUri, View view) {
							
								}
								
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									PhotoConstant.errorAlert(BackChangerActivity.this);
								}
								
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									
                                    // Each finished load becomes one new overlay through the
                                    // "logo" branch of setTatooImage.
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
			default:
				break;
			}

		}
	}

	/**
	 * Only "logo" adds or replaces an overlay. The map links index to the id from
	 * addOverlayBitmap; an existing key means that overlay is replaced.
	 */
	public void setTatooImage(DraggableBitmap stamp, String tag) {
		if (tag.equalsIgnoreCase("logo")) {
			// Trace: with index 0 and an empty map, the first photo stores 0 -> its new id and
			// index becomes 1; deleting that overlay sets index back to 0 and maps 0 -> the
			// deleted id, so the next photo takes the replace branch.
			if (!replaceMap.containsKey(index)) {
				replaceMap.put(index, canvasImage.addOverlayBitmap(stamp));
				index++;
			} else {
				canvasImage.replaceOverlayBitmap(stamp, replaceMap.get(index));
				index++;
			}
		}
		// Runs for any tag, so canvasImage is raised and redrawn even when no overlay was added.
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
		// Restored in onCreate so a camera answer delivered to a recreated activity can still
		// reach CropRotateActivity.
		outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onResume() {
		// Requests another ad on every resume, in addition to the loads in onCreate and after each
		// close.
		requestNewInterstitial();
		super.onResume();
	}
	
	private void removeImage() {

		// Nothing changes unless Ok is pressed.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Remove Change!");
		builder
				.setMessage("Are you sure to want to remove selected image?");

		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						if (frameBgBitmap != null) {
							// Removes the overlay that canvasImage treats as active; a negative
							// return counts as nothing deleted and leaves index and replaceMap
							// unchanged.
							int deleted = canvasImage.deleteActiveBitmap();
							// Decrementing index lets the next added image land on a key that
							// names the deleted overlay's place and fill it.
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
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	// Captures the canvas layout and saves it as an image
	private void saveImage() {
		// The drawing cache must be enabled for getDrawingCache to return the rendered layout, and
		// the bitmap is taken from it before the cache is disabled again.
		canvasLayout.setDrawingCacheEnabled(true);
		final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
		canvasLayout.setDrawingCacheEnabled(false);
		// final_bitmap stays referenced after saving, which later makes onDestroy reset the views.
		UtillSaveImage.saveReal(final_bitmap, BackChangerActivity.this);
		Toast.makeText(getApplicationContext(),
				"Saved Successfully...", Toast.LENGTH_LONG).show();
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE, and then nothing
		// happens.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				// An IOException leaves photoFile null, so the camera is not started.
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
								"com.almenex.wall.photo.frames.editor.provider",
								photoFile);
						takePictureIntent.putExtra(
								MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
						// Request 200 is handled in onActivityResult.
						startActivityForResult(takePictureIntent, 200);
					} else {
						takePictureIntent
								.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						mCurrentPhotoPath = Uri.fromFile(photoFile);
						takePictureIntent.putExtra(
								MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
						startActivityForResult(takePictureIntent, 200);
					}
				} catch (Exception ex) {
					// Exceptions from FileProvider or from starting the camera end here, and the
					// user gets no message.
					ex.toString();
				}
			}
		}
	}

	private File createImageFile() throws IOException {
		// The prefix is the current time in the yyyyMMdd_HHmmss pattern; createTempFile adds
		// random characters before ".jpg", so two captures in the same second still get separate
		// files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// App-specific storage; getExternalFilesDir can return null when external storage is
		// unavailable, and createTempFile then uses the default temp directory.
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image = File.createTempFile(timeStamp, ".jpg",
				storageDir);
		return image;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs only if an image was saved on this screen.
		if (final_bitmap != null) {
			// Clears the overlays and puts the saved picture into both static views, which outlive
			// this instance, then starts an empty map.
			canvasImage.removeAll();
			bgImageView.setImageBitmap(null);
			bgImageView.destroyDrawingCache();
			canvasImage.setImageBitmap(final_bitmap);
			bgImageView.setImageBitmap(final_bitmap);
			replaceMap = new HashMap<Integer, Integer>();
			// System.gc only suggests a collection to the VM.
			System.gc();
		}
	}
}

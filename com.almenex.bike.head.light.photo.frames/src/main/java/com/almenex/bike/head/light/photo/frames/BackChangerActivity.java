/*
 * Runs a full-screen photo-frame editor. A frame bitmap is shown in both canvasImage and
 * bgImageView; it is picked at random at start, or later chosen in BackGroundCategory. User photos
 * are layered on canvasImage as draggable overlays. A photo comes from the camera (request 200) or
 * from a picker result (201), passes through CropRotateActivity (202), and is then loaded by
 * ImageLoader from the path that MenuActivityHelper.getCropImgPath() returns. Saving captures
 * canvasLayout's drawing cache into final_bitmap and hands it to UtillSaveImage. An interstitial
 * ad is requested on create, on each resume and after each close.
 */
package com.almenex.bike.head.light.photo.frames;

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
import com.almenex.bike.head.light.photo.frames.constant.Constant;
import com.almenex.bike.head.light.photo.frames.constant.UtillSaveImage;
import com.almenex.bike.head.light.photo.frames.dragView.DraggableBitmap;
import com.almenex.bike.head.light.photo.frames.dragView.DraggableImageView;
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
	private ImageView cameraBtn, phonegalleryBtn,  saveBtn,
			categoryBtn, clearBtn;

	/**
	 * Static so that the static showvisible and showInvisible can reach it; each onCreate
	 * overwrites these three view fields with the newest instance's views.
	 */
	private static DraggableImageView canvasImage;
	private static ImageView bgImageView;
	private static RelativeLayout canvasLayout;
	private Bitmap frameBgBitmap;
	private Uri mCurrentPhotoPath;
	private InterstitialAd mInterstitialAd;
	/**
	 * Set in onCreate from the display metrics; used to scale a frame picked in BackGroundCategory
	 * to exactly the screen size.
	 */
	private static int screenHeight, screenWidth;
	public Bitmap final_bitmap;
	/**
	 * Becomes true once a category frame or a cropped photo is applied; until then the clear
	 * button only shows a toast.
	 */
	private boolean anyChange=false;
	/**
	 * Maps an overlay slot to its position in canvasImage, where a later photo for that slot goes.
	 */
	private HashMap<Integer, Integer> replaceMap = new HashMap<>();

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
		mInterstitialAd
				.setAdUnitId(getResources().getString(R.string.intertialadmob));
		// Loads the first ad here; the listener below loads the next one after each close, since a
		// loaded interstitial can be shown only once.
		requestNewInterstitial();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				super.onAdClosed();
			}
		});

		BitmapFactory.decodeResource(
				BackChangerActivity.this.getResources(), R.drawable.header);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
		
		
		canvasImage = findViewById(R.id.canvasImage);
		bgImageView = findViewById(R.id.bgImageView);

		canvasLayout = findViewById(R.id.canvasLayout);

		try {
			initialValue();
			// decodeResource returns null when the resource can't be decoded, and then neither
			// view gets a frame. Otherwise the frame is stretched 10 pixels past the screen each
			// way: a 1080x1920 display gives 1090x1930, unfiltered.
			if (frameBgBitmap != null) {
				frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap,
						(displaymetrics.widthPixels + 10),
						(displaymetrics.heightPixels + 10), false);
				canvasImage.setImageBitmap(frameBgBitmap);
				bgImageView.setImageBitmap(frameBgBitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// canvasImage, which carries the overlays, starts on top of bgImageView.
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
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	private void initialValue() throws IOException {
		Random r = new Random();

		// nextInt(21) yields 0 to 20, so Constant.imageGallery needs at least 21 entries for every
		// draw to be a valid index.
		int frameIndex = r.nextInt(21);
		frameBgBitmap = BitmapFactory.decodeResource(BackChangerActivity.this
				.getResources(), Constant.imageGallery[frameIndex]);

	}

	/**
	 * Raises the plain frame view above the overlay view and redraws the layout; showInvisible
	 * reverses this. Both use the static views, so they work only after some onCreate has run.
	 */
	public static void showvisible(Context _context) {
		bgImageView.bringToFront();
		canvasLayout.invalidate();
	}

	public static void showInvisible(Context _context) {
		canvasImage.bringToFront();
		canvasLayout.invalidate();
	}

	@Override
	public void onClick(View _view) {
		switch (_view.getId()) {
		case R.id.cameraBtn: {
				MenuActivityHelper.deleteFolder(BackChangerActivity.this);
				dispatchTakePictureIntent();
			break;
		}
		case R.id.phonegalleryBtn:
				MenuActivityHelper.deleteFolder(BackChangerActivity.this);
				MenuActivityHelper.callGalleryApp(BackChangerActivity.this);
			break;
		case R.id.categoryBtn: {
			Intent _intent = new Intent(BackChangerActivity.this,
					BackGroundCategory.class);
			// Request code 4 is handled in onActivityResult, which expects a "result" extra
			// holding the chosen frame index.
			startActivityForResult(_intent, 4);
			break;
		}

		case R.id.saveBtn: {
			// Same stacking change as showvisible, made before saveImage captures the layout.
			bgImageView.bringToFront();
			canvasLayout.invalidate();
			saveImage();
			break;
		}

		case R.id.clearBtn: {
			if (anyChange) {
				removeImage();
			} else {
				Toast.makeText(getApplicationContext(),
						"First select image", Toast.LENGTH_LONG).show();
			}

			break;
		}

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int _reqCode, int _resCode, Intent _data) {
		super.onActivityResult(_reqCode, _resCode, _data);
		// Any result other than RESULT_OK, such as a cancelled camera or picker, is ignored for
		// every request code.
		if (_resCode == Activity.RESULT_OK) {
			switch (_reqCode) {
				case 4: {
					String result = "";
					if (null != _data) {
						if (null != _data) {
							result = _data.getStringExtra("result");
							// The extra must be a decimal index into Constant.imageGallery; a null
							// or non-numeric value makes Integer.valueOf throw
							// NumberFormatException.
							int position = Integer.valueOf(result);

							canvasImage.setImageBitmap(null);
							canvasImage.destroyDrawingCache();
							bgImageView.setImageBitmap(null);
							bgImageView.destroyDrawingCache();

							Bitmap frameBitmap = BitmapFactory.decodeResource(
									BackChangerActivity.this.getResources(),
									Constant.imageGallery[position]);

							// Unlike the start frame, this one is scaled to exactly the screen
							// size, with filtering.
							frameBitmap = Bitmap.createScaledBitmap(frameBitmap,
									screenWidth, screenHeight, true);
							canvasImage.setImageBitmap(frameBitmap);
							bgImageView.setImageBitmap(frameBitmap);
							canvasImage.bringToFront();

							anyChange = true;
						}
					}
					break;
				}
				case 200: {
					if (_resCode == Activity.RESULT_CANCELED) {

					} else {
						try {
							// Without this Uri there is no file to crop; the thrown exception is
							// only logged, and nothing else happens.
							if (mCurrentPhotoPath == null) {
								throw new Exception();
							}
							final Intent _intent = new Intent(
									BackChangerActivity.this,
									CropRotateActivity.class);
							_intent.setData(mCurrentPhotoPath);
							startActivityForResult(_intent, 202);
						} catch (Exception e) {
							Log.v("", e.toString());
						}
					}
					break;
				}
				case 201: {
					if (_data != null) {
						if (_data.getData() != null) {
							// Reuses the picker's own result intent, so its data Uri goes to
							// CropRotateActivity as the image to crop.
							_data.setClass(BackChangerActivity.this,
									CropRotateActivity.class);
							startActivityForResult(_data, 202);
							break;
						}
					}

					break;
				}
				case 202: {

					// The crop result is read through MenuActivityHelper rather than from the
					// result intent; a null path means nothing is loaded.
					String imgUrl = MenuActivityHelper.getCropImgPath();
					String imgUri = null;

					if (imgUrl != null) {

						imgUri = Uri.parse("file:///" + imgUrl).toString();
					}

					if (imgUri != null) {
						// Loading is asynchronous, so the overlay is added in onLoadingComplete
						// after onActivityResult has already returned.
						ImageLoader.getInstance().loadImage(imgUri,
								new ImageLoadingListener() {
									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											final Bitmap loadedImage) {
										DraggableBitmap _stamp = new DraggableBitmap(loadedImage);
										// "logo" is the only tag that setTatooImage acts on.
										setTatooImage(_stamp, "logo");
										anyChange=true;
										
									}

									@Override
									public void onLoadingFailed(
											String imageUri,
											View view, FailReason failReason) {
										PhotoConstant
												.errorAlert(BackChangerActivity.this);
									}

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}
								});
					}
					break;
				}

				default: {
					break;
				}
			}
		}
	}
	
	/**
	 * Next overlay slot: it rises by one with each added photo and falls by one with each removal
	 * that deletes something.
	 */
	int index = 0;
	/**
	 * Adds the photo as a new overlay, or puts it in the place replaceMap names when the current
	 * slot already has an entry. Three photos give slots 0 to 2 and index 3. If a removal's
	 * deleteActiveBitmap returns 1, index becomes 2 and slot 2 maps to 1. The next photo then
	 * replaces place 1, and index returns to 3.
	 */
	public void setTatooImage(final DraggableBitmap _stamp, String _tag) {
		if (_tag.equalsIgnoreCase("logo")) {
			if (!replaceMap.containsKey(index)) {
				replaceMap.put(index, canvasImage.addOverlayBitmap(_stamp));
				index += 1;
			} else {
				canvasImage.replaceOverlayBitmap(_stamp,
						replaceMap.get(index));
				index += 1;
			}
		}
		// Kept above bgImageView so the overlays stay visible.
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
		outState.putParcelable("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onResume() {
		// Requests a fresh ad on each return to the screen, on top of the loads in onCreate and
		// onAdClosed.
		requestNewInterstitial();
		super.onResume();
	}

	private void removeImage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				BackChangerActivity.this);
		builder.setTitle("Remove Change!");
		builder.setMessage("Are you sure to want to remove selected image?");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// frameBgBitmap is set only by the random start frame, so without it confirming
				// does nothing.
				if (frameBgBitmap != null) {
					int deleted = canvasImage.deleteActiveBitmap();
					// The slot that the counter steps back to now names the deleted overlay's
					// place, which the next photo fills.
					if (deleted >= 0) {
						index -= 1;
						replaceMap.put(index, deleted);
					}
					// Runs whether or not anything was deleted, then redraws the canvas.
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

	/**
	 * Saves the current canvas layout as an image.
	 */
	private void saveImage() {
		canvasLayout.setDrawingCacheEnabled(true);
		// Copies the cache, because disabling the drawing cache on the next line discards the
		// cached bitmap.
		final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
		canvasLayout.setDrawingCacheEnabled(false);

		UtillSaveImage.saveReal(final_bitmap, BackChangerActivity.this);

		Toast.makeText(getApplicationContext(), "Saved Successfully...",
				Toast.LENGTH_LONG).show();
	}

	private void dispatchTakePictureIntent() {
		final Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// resolveActivity returns null when no app handles image capture; then nothing is
		// launched.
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
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						takePictureIntent
								.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// Stored before the camera starts because the camera writes to this Uri
						// and request 200 reads it back from here.
						mCurrentPhotoPath = FileProvider
								.getUriForFile(
										BackChangerActivity.this,
										"com.almenex.bike.head.light.photo.frames.provider",
										photoFile);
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
				} catch (Exception localException) {
					localException.toString();
				}
			}
		}
	}

	private File createImageFile() throws IOException {
		// The timestamp is only a prefix: createTempFile adds random digits before ".jpg", so two
		// photos in the same second still get distinct files.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		File image = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			File storageDir = BackChangerActivity.this
					.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			image = File.createTempFile(
					timeStamp, /*
												 * prefix
												 */
					".jpg", /* suffix */
					storageDir /* directory */
			);
		} else {
			File storageDir = BackChangerActivity.this
					.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			image = File.createTempFile(
					timeStamp, /*
												 * prefix
												 */
					".jpg", /* suffix */
					storageDir /* directory */
			);
		}
		return image;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Acts only after a save: it clears the overlays, shows the saved bitmap in both views and
		// starts an empty slot map.
		if (final_bitmap != null) {
			canvasImage.removeAll();
			bgImageView.setImageBitmap(null);
			bgImageView.destroyDrawingCache();
			canvasImage.setImageBitmap(final_bitmap);
			bgImageView.setImageBitmap(final_bitmap);
			replaceMap = new HashMap<>();
			System.gc();
		}
	}
}

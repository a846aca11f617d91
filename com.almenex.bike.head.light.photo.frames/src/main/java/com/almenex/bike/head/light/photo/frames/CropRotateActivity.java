package com.almenex.bike.head.light.photo.frames;

/**
 * This app's crop and rotate screen (com.appintex.photocommon.CropRotateActivity).
 */
public class CropRotateActivity extends com.appintex.photocommon.CropRotateActivity {
}

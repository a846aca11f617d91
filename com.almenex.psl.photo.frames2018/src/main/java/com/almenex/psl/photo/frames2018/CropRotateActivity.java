package com.almenex.psl.photo.frames2018;

/**
 * This app's crop and rotate screen (com.appintex.photocommon.CropRotateActivity).
 */
public class CropRotateActivity extends com.appintex.photocommon.CropRotateActivity {
}

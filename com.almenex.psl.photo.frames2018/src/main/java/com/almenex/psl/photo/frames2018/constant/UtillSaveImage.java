package com.almenex.psl.photo.frames2018.constant;

/**
 * Saves this app's pictures (com.appintex.photocommon.UtillSaveImage).
 */
public class UtillSaveImage extends com.appintex.photocommon.UtillSaveImage {
}

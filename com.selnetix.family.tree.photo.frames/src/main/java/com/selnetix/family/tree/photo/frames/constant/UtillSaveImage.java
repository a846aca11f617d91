package com.selnetix.family.tree.photo.frames.constant;

/**
 * Saves this app's pictures (com.appintex.photocommon.UtillSaveImage).
 */
public class UtillSaveImage extends com.appintex.photocommon.UtillSaveImage {
}

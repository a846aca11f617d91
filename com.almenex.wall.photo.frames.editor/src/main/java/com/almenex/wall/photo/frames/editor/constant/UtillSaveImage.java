package com.almenex.wall.photo.frames.editor.constant;

/**
 * Saves this app's pictures (com.appintex.photocommon.UtillSaveImage).
 */
public class UtillSaveImage extends com.appintex.photocommon.UtillSaveImage {
}

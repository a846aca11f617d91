package com.almenex.laptop.photo.frames.dragView;

import android.graphics.Bitmap;

/**
 * An overlay of this app's DraggableImageView.
 */
public class DraggableBitmap extends com.appintex.photocommon.DraggableBitmap {
    public DraggableBitmap(Bitmap bitmap) {
        super(bitmap);
    }
}

package com.appintex.photocommon;

import android.graphics.Bitmap;

/**
 * An overlay of DraggableImageView: a bitmap and where its top left corner stands.
 */
public class DraggableBitmap {
    final Bitmap bitmap;
    float x;
    float y;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    boolean contains(float px, float py) {
        return px >= x && py >= y && px < x + bitmap.getWidth() && py < y + bitmap.getHeight();
    }
}

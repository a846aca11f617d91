/*
 * Gives this app a class for the shared overlay canvas. BackChangerActivity adds, replaces and
 * deletes overlays on it through inherited methods.
 */
package com.almenex.butterfly.photo.frames2018.dragView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * This app's canvas of draggable overlays (com.appintex.photocommon.DraggableImageView).
 */
public class DraggableImageView extends com.appintex.photocommon.DraggableImageView {
    /**
     * Android's layout inflater calls this form for views declared in XML.
     */
    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.almenex.wall.photo.frames.editor;

import com.almenex.wall.photo.frames.editor.constant.Constant;

/**
 * This app's frames to pick from.
 */
public class BackGroundCategory extends com.appintex.photocommon.BackGroundCategory {
    public BackGroundCategory() {
        super(Constant.imageGallery);
    }
}

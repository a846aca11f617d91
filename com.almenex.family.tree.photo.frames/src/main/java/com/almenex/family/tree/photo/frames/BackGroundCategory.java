package com.almenex.family.tree.photo.frames;

import com.almenex.family.tree.photo.frames.constant.Constant;

/**
 * This app's frames to pick from.
 */
public class BackGroundCategory extends com.appintex.photocommon.BackGroundCategory {
    public BackGroundCategory() {
        super(Constant.imageGallery);
    }
}

package com.almenex.bike.head.light.photo.frames;

import com.almenex.bike.head.light.photo.frames.constant.Constant;

/**
 * This app's frames to pick from.
 */
public class BackGroundCategory extends com.appintex.photocommon.BackGroundCategory {
    public BackGroundCategory() {
        super(Constant.imageGallery);
    }
}

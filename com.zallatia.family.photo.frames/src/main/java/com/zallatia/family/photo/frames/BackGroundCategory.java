package com.zallatia.family.photo.frames;

import com.zallatia.family.photo.frames.constant.Constant;

/**
 * This app's frames to pick from.
 */
public class BackGroundCategory extends com.appintex.photocommon.BackGroundCategory {
    public BackGroundCategory() {
        super(Constant.imageGallery);
    }
}

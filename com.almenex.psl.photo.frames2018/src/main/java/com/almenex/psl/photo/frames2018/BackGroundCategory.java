package com.almenex.psl.photo.frames2018;

import com.almenex.psl.photo.frames2018.constant.Constant;

/**
 * This app's frames to pick from.
 */
public class BackGroundCategory extends com.appintex.photocommon.BackGroundCategory {
    public BackGroundCategory() {
        super(Constant.imageGallery);
    }
}

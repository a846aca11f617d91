/*
 * Holds one public static array of 23 drawable resource ids; as a mutable static field it is
 * shared by every class that reads it.
 */
package com.almenex.lovely.ring.photo.frames.constant;

public class Constant
{
    // Drawable resource ids of the frame images
    public static int[] imageGallery = {2131165318, 2131165319, 2131165320, 2131165321, 2131165322, 2131165323,
            2131165324, 2131165325, 2131165326, 2131165327, 2131165328, 2131165329, 2131165330, 2131165331, 2131165332,
            2131165333, 2131165334, 2131165335, 2131165336, 2131165337, 2131165338, 2131165339, 2131165340};


}

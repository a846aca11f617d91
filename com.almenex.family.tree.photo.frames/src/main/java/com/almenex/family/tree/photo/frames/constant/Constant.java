/*
 * Holds a fixed list of twenty drawable resource ids in a public static array, which callers index
 * from 0 to 19 to pick one picture.
 */
package com.almenex.family.tree.photo.frames.constant;

import com.almenex.family.tree.photo.frames.R;

public class Constant {

    public static int[] imageGallery = new int[]{R.drawable.miller1,R.drawable.miller2,
            R.drawable.miller3,R.drawable.miller5,R.drawable.miller6,R.drawable.miller7,
            R.drawable.miller8,R.drawable.miller9,R.drawable.miller10,R.drawable.miller11,
            R.drawable.miller12,R.drawable.miller13,R.drawable.miller14,R.drawable.miller15,
            R.drawable.miller16,R.drawable.miller17,R.drawable.miller18,R.drawable.miller19,
            R.drawable.miller20,R.drawable.miller21};

}

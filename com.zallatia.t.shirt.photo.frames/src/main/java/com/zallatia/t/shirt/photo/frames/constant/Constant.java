/*
 * Keeps one shared, ordered list of the 25 thumbnail drawable resource IDs, thunb1 through
 * thunb25, as a static array.
 */
package com.zallatia.t.shirt.photo.frames.constant;

import com.zallatia.t.shirt.photo.frames.R;

public class Constant {

    /**
     * Index i holds thunb(i+1), so valid indices run 0 to 24. The array is one static instance
     * that is not final, so any change to it is seen by every reader.
     */
    public static int[] imageGallery = {R.drawable.thunb1,
            R.drawable.thunb2,
            R.drawable.thunb3,
            R.drawable.thunb4,
            R.drawable.thunb5,
            R.drawable.thunb6,
            R.drawable.thunb7,
            R.drawable.thunb8,
            R.drawable.thunb9,
            R.drawable.thunb10,
            R.drawable.thunb11,
            R.drawable.thunb12,
            R.drawable.thunb13,
            R.drawable.thunb14,
            R.drawable.thunb15,
            R.drawable.thunb16,
            R.drawable.thunb17,
            R.drawable.thunb18,
            R.drawable.thunb19,
            R.drawable.thunb20,
            R.drawable.thunb21,
            R.drawable.thunb22,
            R.drawable.thunb23,
            R.drawable.thunb24,
            R.drawable.thunb25};

}

package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for youth Banner's ImageLoaderInterface: makes the view of one page and shows an image
 * in it.
 */
public interface ImageLoaderInterface<T extends View> {

    /** Shows the image path (whatever the Banner's image list holds: URL, resource id...) in view. */
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}

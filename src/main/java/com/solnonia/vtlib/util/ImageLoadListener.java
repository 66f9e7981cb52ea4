/*
 * Callback given the decoded thumbnail, the media it came from and the view it was loaded for.
 */
package com.solnonia.vtlib.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solnonia.vtlib.media.Media;

public interface ImageLoadListener {
    void onImageLoaded(Bitmap thumb, Media media, ImageView imageView);
}

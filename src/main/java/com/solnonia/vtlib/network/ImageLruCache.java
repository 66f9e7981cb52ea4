package com.solnonia.vtlib.network;

import android.graphics.Bitmap;

import com.a.a.a.o;

/**
 * One instance is created per RequestManager and keeps a reference back to it.
 */
class ImageLruCache implements o {

    final RequestManager owner;
    private final android.support.v4.g.g<String, Bitmap> imageCache;

    ImageLruCache(RequestManager owner) {
        this.owner = owner;
        // Holds Bitmaps keyed by String. 20 is the bound given to the backing map.
        imageCache = new android.support.v4.g.g<>(20);
    }

}

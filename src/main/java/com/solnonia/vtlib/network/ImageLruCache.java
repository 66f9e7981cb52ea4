/*
 * In-memory bitmap cache for Volley's ImageLoader, storing images under whatever keys the loader
 * supplies.
 */
package com.solnonia.vtlib.network;

import android.graphics.Bitmap;

import android.support.v4.util.LruCache;
import com.android.volley.toolbox.ImageLoader;

class ImageLruCache implements ImageLoader.ImageCache {

    final RequestManager owner;
    private final LruCache<String, Bitmap> imageCache;

    ImageLruCache(RequestManager owner) {
        this.owner = owner;
        // LruCache's sizeOf is not overridden, so the limit counts entries: at most 20 bitmaps,
        // with the least recently used evicted first.
        imageCache = new LruCache<>(20);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return imageCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        imageCache.put(url, bitmap);
    }
}

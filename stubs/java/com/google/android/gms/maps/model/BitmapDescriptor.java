// Stand-in for Google Play services maps: a marker image, from a drawable, a bitmap or a hue.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(int resourceId, Bitmap bitmap, float hue) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image to draw, or null for a plain marker drawn in {@link #getHue()}. */
    public Bitmap getBitmap(Resources res) {
        if (bitmap != null) return bitmap;
        return resourceId != 0 ? BitmapFactory.decodeResource(res, resourceId) : null;
    }

    public float getHue() {
        return hue;
    }
}

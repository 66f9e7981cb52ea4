// Stand-in for Google Play services maps: a line kept on a GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline extends Shape {
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline: the line lives in the map's layer and redraws it on change. */
    public Polyline(PolylineOptions options, List<Polyline> layer, Runnable redraw) {
        super(layer, redraw, options.points, options.visible);
        width = options.width;
        color = options.color;
        layer.add(this);
    }

    public float getWidth() { return width; }

    public int getColor() { return color; }
}

// Stand-in for Google Play services maps: an area kept on a GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon extends Shape {
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;

    /** Made by GoogleMap.addPolygon: the area lives in the map's layer and redraws it on change. */
    public Polygon(PolygonOptions options, List<Polygon> layer, Runnable redraw) {
        super(layer, redraw, options.points, options.visible);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
        layer.add(this);
    }

    public int getStrokeColor() { return strokeColor; }

    public int getFillColor() { return fillColor; }

    public float getStrokeWidth() { return strokeWidth; }
}

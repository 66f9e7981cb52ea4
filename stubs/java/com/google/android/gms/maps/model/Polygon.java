// Stand-in for Google Play services maps: an area kept on a GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> layer;
    private final Runnable redraw;
    private final List<LatLng> points;
    private final int strokeColor;
    private final int fillColor;
    private final float strokeWidth;
    private final float zIndex;
    private boolean visible;

    /** Made by GoogleMap.addPolygon: the area lives in the map's layer and redraws it on change. */
    public Polygon(PolygonOptions options, List<Polygon> layer, Runnable redraw) {
        this.layer = layer;
        this.redraw = redraw;
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
        zIndex = options.zIndex;
        visible = options.visible;
        layer.add(this);
    }

    public void remove() { layer.remove(this); redraw.run(); }

    public void setVisible(boolean visible) { this.visible = visible; redraw.run(); }

    public boolean isVisible() { return visible; }

    public List<LatLng> getPoints() { return points; }

    public int getStrokeColor() { return strokeColor; }

    public int getFillColor() { return fillColor; }

    public float getStrokeWidth() { return strokeWidth; }

    public float getZIndex() { return zIndex; }
}

// Stand-in for Google Play services maps: a line kept on a GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> layer;
    private final Runnable redraw;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final float zIndex;
    private boolean visible;

    /** Made by GoogleMap.addPolyline: the line lives in the map's layer and redraws it on change. */
    public Polyline(PolylineOptions options, List<Polyline> layer, Runnable redraw) {
        this.layer = layer;
        this.redraw = redraw;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        zIndex = options.zIndex;
        visible = options.visible;
        layer.add(this);
    }

    public void remove() { layer.remove(this); redraw.run(); }

    public void setVisible(boolean visible) { this.visible = visible; redraw.run(); }

    public boolean isVisible() { return visible; }

    public List<LatLng> getPoints() { return points; }

    public float getWidth() { return width; }

    public int getColor() { return color; }

    public float getZIndex() { return zIndex; }
}

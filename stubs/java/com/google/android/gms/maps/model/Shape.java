// Stand-in for Google Play services maps: what a line and an area share while kept on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

abstract class Shape {
    private final List<?> layer;
    private final Runnable redraw;
    private final List<LatLng> points;
    private boolean visible;

    /** The subclass adds itself to layer; remove takes it out and redraws the map. */
    Shape(List<?> layer, Runnable redraw, List<LatLng> points, boolean visible) {
        this.layer = layer;
        this.redraw = redraw;
        this.points = new ArrayList<>(points);
        this.visible = visible;
    }

    public void remove() { layer.remove(this); redraw.run(); }

    public void setVisible(boolean visible) { this.visible = visible; redraw.run(); }

    public boolean isVisible() { return visible; }

    public List<LatLng> getPoints() { return points; }
}

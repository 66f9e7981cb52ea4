// Stand-in for Google Play services maps: what a new area looks like.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int strokeColor = 0xff000000;
    int fillColor;
    float strokeWidth = 10.0F;
    boolean visible = true;

    public PolygonOptions add(LatLng point) { points.add(point); return this; }

    public PolygonOptions strokeColor(int color) { strokeColor = color; return this; }

    public PolygonOptions fillColor(int color) { fillColor = color; return this; }

    public PolygonOptions strokeWidth(float width) { strokeWidth = width; return this; }

    /** The map draws areas under lines under markers, whatever their z-index. */
    public PolygonOptions zIndex(float zIndex) { return this; }

    public PolygonOptions visible(boolean visible) { this.visible = visible; return this; }
}

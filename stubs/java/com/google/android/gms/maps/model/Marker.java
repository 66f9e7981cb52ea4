// Stand-in for Google Play services maps: a marker kept on a GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> layer;
    private final Runnable redraw;
    private LatLng position;
    private final String title;
    private String snippet;
    private boolean visible;
    private final float rotation;
    private final BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker: the marker lives in the map's layer and redraws it on change. */
    public Marker(MarkerOptions options, List<Marker> layer, Runnable redraw) {
        this.layer = layer;
        this.redraw = redraw;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        visible = options.visible;
        rotation = options.rotation;
        icon = options.icon;
        layer.add(this);
    }

    public void remove() { layer.remove(this); redraw.run(); }

    public void setVisible(boolean visible) { this.visible = visible; redraw.run(); }

    public boolean isVisible() { return visible; }

    public void setSnippet(String snippet) { this.snippet = snippet; redraw.run(); }

    public String getSnippet() { return snippet; }

    public String getTitle() { return title; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; redraw.run(); }

    public float getRotation() { return rotation; }

    public BitmapDescriptor getIcon() { return icon; }
}

// Stand-in for Google Play services maps: the map's control and gesture switches, kept as set.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls;
    boolean compass;
    boolean myLocationButton;
    boolean scrollGestures;
    boolean zoomGestures;
    boolean rotateGestures;
    boolean mapToolbar;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public void setCompassEnabled(boolean enabled) { compass = enabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
}

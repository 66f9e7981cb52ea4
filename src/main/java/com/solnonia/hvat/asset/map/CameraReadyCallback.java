/*
 * Finishes map setup once the Google map is ready. It hands the map to the owning fragment, then
 * applies that fragment's stored map type, UI settings, center and zoom. It turns on the
 * my-location layer when location permission is held, clears old asset markers, and then starts
 * the fragment's loaders with ids 0 to 3.
 */
package com.solnonia.hvat.asset.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

class CameraReadyCallback implements OnMapReadyCallback {

    final AssetMapFragment fragment;

    CameraReadyCallback(AssetMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onMapReady(GoogleMap googleMap) {
        fragment.googleMap = googleMap;
        // mapTypeIndex must be a valid index into MAP_TYPES, or this lookup throws.
        fragment.googleMap.setMapType(AssetMapFragment.MAP_TYPES[fragment.mapTypeIndex]);
        fragment.setupMapUiSettings();
        // Position the camera at the fragment's map center and zoom level
        CameraPosition position = new CameraPosition.Builder()
                        .target(fragment.mapCenter)
                        .zoom(fragment.zoomLevel)
                        .build();
        fragment.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));

        // Without location permission the my-location layer is left as it is, because enabling it
        // requires that permission.
        if (PermissionHelper.hasPermission(fragment.getAppContext(), Permission.Location)) {
            fragment.googleMap.setMyLocationEnabled(fragment.showMyLocation);
        }

        fragment.clearAssetMarkers();

        // The loaders start only after the map is stored and the old markers are cleared.
        fragment.getLoaderManager().initLoader(0, null, fragment);
        fragment.getLoaderManager().initLoader(1, null, fragment);
        fragment.getLoaderManager().initLoader(2, null, fragment);
        fragment.getLoaderManager().initLoader(3, null, fragment);
    }
}

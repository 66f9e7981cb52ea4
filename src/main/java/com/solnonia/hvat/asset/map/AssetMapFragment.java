/*
 * Draws assets, alert events, travel paths, waypoints and zone polygons on a Google map, using
 * content-provider cursors fetched through the LoaderManager under ids 0 to 3. loadCursorData
 * routes each finished cursor to a per-layer loader method, which creates, replaces or moves map
 * objects and keeps them in fields so that menu toggles can later flip their visibility without
 * reloading. Layer switches, map type, waypoint style and camera position are read from a private
 * preferences file in onCreate and readMapCenter, and written back in onPause. A Handler requests
 * an incremental sync on a repeating delay from onResume until onPause, and sync broadcasts are
 * received only while the fragment is resumed. The load methods draw on googleMap directly, so
 * they need the map to be ready first.
 */
package com.solnonia.hvat.asset.map;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetEvent;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.model.impl.Zone;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.provider.AssetEventTable;
import com.solnonia.vtlib.provider.FactTable;
import com.solnonia.vtlib.provider.ZoneTable;
import com.solnonia.vtlib.provider.dao.AssetEventProvider;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.ZoneAdapter;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Acts as its own navigation listener, loader callbacks and Handler callback, so all four loaders
 * and the periodic sync timer report back to this one instance.
 */
public class AssetMapFragment extends AccountFragment
        implements
            ActionBar.OnNavigationListener,
            LoaderManager.LoaderCallbacks,
            Handler.Callback
{
    /**
     * The order matters: the position of each map type here is the mapTypeIndex used by the
     * map-type menu items and stored under MAP_TYPE_INDEX, so index 2 always means satellite.
     */
    static final int[] MAP_TYPES = new int[]{ GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN };

    private static final String LOG_TAG = AssetMapFragment.class.getSimpleName();

    /**
     * Each marker icon is built only when MapsInitializer reports success in onCreate; otherwise
     * it stays null.
     */
    private BitmapDescriptor diamondIcon;
    private BitmapDescriptor flagIcon;
    private BitmapDescriptor arrowIcon;
    private BitmapDescriptor alertIcon;
    private BitmapDescriptor wayPointHueIcon;
    private BitmapDescriptor defaultAssetIcon;

    private AssetProvider assetCursorMapper;
    private AssetEventProvider assetEventMapper;
    private ZoneAdapter zoneCursorMapper;

    /**
     * Asset images are scaled to 40 by 40 pixels before they become marker icons, whatever their
     * source size.
     */
    private final int imageSize = 40;
    
    GoogleMap googleMap;
    
    private SharedPreferences assetMapPrefs;
    private SharedPreferences defaultPrefs;
    
    /**
     * These defaults apply on first run only; onCreate replaces them with stored values, using
     * each current value as the fallback, so alerts, location and zones start on while paths and
     * waypoints start off.
     */
    private boolean showAlerts = true;
    private boolean showAssets = true;
    boolean showMyLocation = true;
    private boolean showZones = true;
    private boolean showAssetPaths;
    private boolean showWayPoints;
    
    /**
     * Decides which icon waypoints get and whether they are rotated; changing it restarts loader 2
     * because both are fixed when a marker is created.
     */
    private com.solnonia.hvat.asset.map.MarkerType wayPointStyle;
    /**
     * Read again in every onResume, so a unit chosen elsewhere applies to snippets built after
     * returning. Only "KPH" changes the speed format; any other value gives mph.
     */
    private String distanceUnit = "MPH";
    int mapTypeIndex;
    private Menu optionsMenu;
    
    /**
     * Filled by readMapCenter from saved state, launch extras or stored preferences, in that order
     * of priority.
     */
    float zoomLevel;
    View rootView;
    LatLng mapCenter;
    TextView selectedDateView;

    /* Alert Markers */
    private List<Marker> eventMarkers = new ArrayList<Marker>();

    /* Asset Markers */
    private LongSparseArray<Marker> assetMarkers = new LongSparseArray<Marker>();

    /* Asset Paths */
    private LongSparseArray<Polyline> assetPaths = new LongSparseArray<Polyline>();

    /* WayPoint Markers */
    private List<Marker> wayPointMarkers = new ArrayList<Marker>();

    /* Zone Polygon Shapes */
    private LongSparseArray<Polygon> zonePolygons = new LongSparseArray<Polygon>();

    SyncRequester syncRequester;
    /**
     * Constructed with this fragment as its callback, so every delayed message ends up in
     * handleMessage, on the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler(this);

    /**
     * Registered in onResume and unregistered in onPause, so sync broadcasts reach it only while
     * the fragment is in the foreground.
     */
    private BroadcastReceiver syncReceiver = new SyncReceiver(this);
    /**
     * Registered on the default preferences in onCreate and removed in onDestroy; the two calls
     * must stay paired.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

    public AssetMapFragment() { }

    public static AssetMapFragment newInstance() {
        Bundle args = new Bundle();
        AssetMapFragment fragment = new AssetMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The loader callbacks use raw types, so the result is cast to Cursor here before it is passed
     * to loadCursorData, which picks a layer from the loader id.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadCursorData(loader, (Cursor) data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A retained fragment keeps this object, its markers and rootView across configuration
        // changes, and onCreate is not called again when the activity is recreated; onCreateView
        // depends on this.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // BitmapDescriptorFactory can only be used after the maps library is initialized, so the
        // icons are built only when initialization returns SUCCESS.
        if (MapsInitializer.initialize(getAppContext()) == ConnectionResult.SUCCESS) {
            diamondIcon = BitmapDescriptorFactory.fromResource(DrawableIds.way_point_diamond);
            flagIcon = BitmapDescriptorFactory.fromResource(DrawableIds.way_point_flag);
            arrowIcon = BitmapDescriptorFactory.fromResource(DrawableIds.way_point_arrow);
            alertIcon = BitmapDescriptorFactory.fromResource(DrawableIds.vt_alert);
            wayPointHueIcon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE);
            defaultAssetIcon = BitmapDescriptorFactory.defaultMarker();
        }

        assetCursorMapper = new AssetProvider(getAppContext());
        assetEventMapper = new AssetEventProvider(getAppContext());
        zoneCursorMapper = new ZoneAdapter(getAppContext());

        syncRequester = SyncRequester.getInstance(getAppContext());
        // An incremental sync starts as soon as the fragment is created, before any map or loader
        // exists.
        syncRequester.requestFullSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        defaultPrefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // Map settings live in their own private file, apart from the default preferences that
        // prefsListener watches.
        assetMapPrefs = getActivity().getSharedPreferences("com.solnonia.hvat.AssetMap.ASSET_MAP_PREFS", Context.MODE_PRIVATE);

        showAlerts = assetMapPrefs.getBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_ALERTS", showAlerts);
        showAssetPaths = assetMapPrefs.getBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_ASSET_PATHS", showAssetPaths);
        showMyLocation = assetMapPrefs.getBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_LOCATION", showMyLocation);
        showWayPoints = assetMapPrefs.getBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_WAY_POINTS", showWayPoints);
        showZones = assetMapPrefs.getBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_ZONES", showZones);
        mapTypeIndex = assetMapPrefs.getInt("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_TYPE_INDEX", 0);
        // valueOf throws if the stored string is not a MarkerType constant name; onPause always
        // stores wayPointStyle.name(), so values written here round-trip.
        wayPointStyle = MarkerType.valueOf(assetMapPrefs.getString("com.solnonia.HVAT.AssetMap.AssetMapActivity.WAY_POINT_STYLE", MarkerType.ARROW.name()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the instance is retained, rootView may still belong to the previous activity's
        // hierarchy; it is detached from its old parent first so that the view tree never holds it
        // twice.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) { parent.removeView(rootView); }
        }

        try {
            rootView = inflater.inflate(LayoutIds.asset_map_activity, container, false);
        } catch (InflateException e) { }

        // Runs after onCreate, so assetMapPrefs is already available for the fallback branch.
        readMapCenter(savedInstanceState);

        selectedDateView = (TextView) rootView.findViewById(ViewIds.tvSelectedDate);

        // The map is only requested when Play Services and OpenGL ES 2 are available; map setup
        // continues in CameraReadyCallback once the map is ready.
        if (checkPlayServices()) {
            getMapFragment().getMapAsync(new CameraReadyCallback(this));
        }

        return rootView;
    }

    /**
     * Looks up the map fragment in the fragment manager first, then in the child fragment manager
     * on API 17 and later, where the map can be nested inside this fragment.
     */
    private MapFragment getMapFragment() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentById(ViewIds.map);

        if (fragment == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            fm = getChildFragmentManager();
            fragment = fm.findFragmentById(ViewIds.map);
        }

        return (MapFragment) fragment;
    }

    /**
     * The map center comes from the first source found: saved instance state (if it holds the
     * latitude key), then launch extras naming a latitude or longitude, then stored preferences.
     */
    private void readMapCenter(Bundle savedInstanceState) {
        Bundle extras = getActivity().getIntent().getExtras();

        double lat = 0;
        double lng = 0;

        // onSaveInstanceState writes these keys only when the map existed, so the containsKey test
        // tells whether a camera position was really saved.
        if (savedInstanceState != null && savedInstanceState.containsKey("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT")) {
        	lat = savedInstanceState.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT");
            lng = savedInstanceState.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG");
            zoomLevel = savedInstanceState.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.ZOOM_LEVEL");
        } else if (extras != null && (extras.get("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT") != null || extras.get("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG") != null)) {
            // A launch that names only one coordinate gets 0 for the other, because getFloat falls
            // back to 0.
            lat = extras.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", 0);
            lng = extras.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", 0);
            // A location passed in by the launcher is shown close up at zoom 15, instead of using
            // the stored zoom.
            zoomLevel = 15;
            
            // A launch carrying an alert location turns alerts on even if the stored preference
            // had them off, so the alert can be seen.
            if (extras.getBoolean("com.solnonia.HVAT.Alerts.AlertActivity.HasAlertLoc", false)) {
                showAlerts = true;
            }
        } else {
            // With nothing saved yet, these defaults give latitude 41.9, longitude -87.3 and zoom
            // 1.
            lat = assetMapPrefs.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", 41.9f);
            lng = assetMapPrefs.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", -87.3f);
            zoomLevel = assetMapPrefs.getFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.ZOOM_LEVEL", 1);
        }

        mapCenter = new LatLng(lat, lng);
    }

    /**
     * Removes every asset marker from the map and then empties the array, so loadAssetMarkers will
     * create fresh markers on its next pass.
     */
    final void clearAssetMarkers() {
        for (int i = 0; i < assetMarkers.size(); i++) {
            Marker m = assetMarkers.valueAt(i);
            m.remove();
        }
        assetMarkers.clear();
    }

    /**
     * The built-in map toolbar is turned off while zoom, compass, my-location button and all
     * gestures are turned on.
     */
    final void setupMapUiSettings() {
        UiSettings settings = googleMap.getUiSettings();

        settings.setZoomControlsEnabled(true);
        settings.setCompassEnabled(true);
        settings.setMyLocationButtonEnabled(true);
        settings.setScrollGesturesEnabled(true);
        settings.setZoomGesturesEnabled(true);
        settings.setRotateGesturesEnabled(true);
        settings.setMapToolbarEnabled(false);
    }

    /**
     * Consumes every navigation selection without acting on it.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A sync may have started or ended while paused, so the refresh spinner is reset to match
        // the requester's current state.
        updateRefreshIndicator();

        IntentFilter i = new IntentFilter();
        i.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
        i.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
        i.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");

        LocalBroadcastManager.getInstance(getAppContext()).registerReceiver(syncReceiver, i);

        // Read before scheduleUpdate so that snippets built by later loads use the current unit.
        distanceUnit = assetMapPrefs.getString("com.solnonia.HVAT.AssetMap.AssetMapActivity.UNIT_OF_DISTANCE", distanceUnit);

        // Starts the periodic sync chain that handleMessage keeps going until cancelUpdates runs
        // in onPause.
        scheduleUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getAppContext()).unregisterReceiver(syncReceiver);

        // Everything restored in onCreate and readMapCenter is written back here; commit writes
        // synchronously, so the values are on disk before the fragment can be stopped.
        SharedPreferences.Editor ed = assetMapPrefs.edit();
        ed.putBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_ALERTS", showAlerts);
        ed.putBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_ASSET_PATHS", showAssetPaths);
        ed.putBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_LOCATION", showMyLocation);
        ed.putBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_WAY_POINTS", showWayPoints);
        ed.putBoolean("com.solnonia.HVAT.AssetMap.AssetMapActivity.SHOW_ZONES", showZones);
        
        // The camera is stored only when a map exists; otherwise the previous stored position is
        // kept.
        if (googleMap != null) {
            // Coordinates are narrowed to float because they are stored with putFloat and read
            // back with getFloat.
            ed.putFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", (float) googleMap.getCameraPosition().target.longitude);
            ed.putFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", (float) googleMap.getCameraPosition().target.latitude);
            ed.putFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.ZOOM_LEVEL", googleMap.getCameraPosition().zoom);
        }

        ed.putInt("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_TYPE_INDEX", mapTypeIndex);
        ed.putString("com.solnonia.HVAT.AssetMap.AssetMapActivity.WAY_POINT_STYLE", wayPointStyle.name());

        ed.commit();

        // Removes the pending sync message so no timed sync runs while paused; onResume schedules
        // a new one.
        cancelUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Nothing is saved without a map, so readMapCenter falls back to extras or preferences on
        // restore.
        if (googleMap != null) {
            outState.putFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", (float) googleMap.getCameraPosition().target.longitude);
            outState.putFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", (float) googleMap.getCameraPosition().target.latitude);
            outState.putFloat("com.solnonia.HVAT.AssetMap.AssetMapActivity.ZOOM_LEVEL", googleMap.getCameraPosition().zoom);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        defaultPrefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onDestroyView() {
        MapFragment fragment = getMapFragment();

        // The map fragment is removed only while it is resumed; the transaction goes through
        // getFragmentManager even when getMapFragment found it through the child manager.
        if (fragment.isResumed()) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }

        super.onDestroyView();
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so that the refresh spinner methods can reach the refresh item later from sync
        // callbacks.
        optionsMenu = menu;

        super.onCreateOptionsMenu(menu, inflater);
        // Called directly so that check states and visibility apply as soon as the menu is built,
        // not only on the next invalidation.
        onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Until the map exists the items keep their states from the menu resource; an
        // invalidateOptionsMenu call after the map is ready is needed to show them.
        if (googleMap != null) {
            menu.findItem(ViewIds.menu_assetmap).setVisible(true);
            menu.findItem(ViewIds.mapType).setVisible(true);
            menu.findItem(ViewIds.menu_show_alerts).setChecked(showAlerts);
            menu.findItem(ViewIds.menu_my_location).setChecked(showMyLocation);
            menu.findItem(ViewIds.menu_show_asset_paths).setChecked(showAssetPaths);
            menu.findItem(ViewIds.menu_show_way_points).setChecked(showWayPoints);
            menu.findItem(ViewIds.menu_show_zones).setChecked(showZones);

            // Only landscape pins the map and settings items to the action bar; in portrait their
            // resource-defined placement stays.
            switch (getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    menu.findItem(ViewIds.menu_assetmap).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.findItem(ViewIds.menu_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            // Exactly one of the three style items is checked, the one matching wayPointStyle.
            menu.findItem(ViewIds.menu_way_point_arrow).setChecked(wayPointStyle == MarkerType.ARROW);
            menu.findItem(ViewIds.menu_way_point_diamond).setChecked(wayPointStyle == MarkerType.DIAMOND);
            menu.findItem(ViewIds.menu_way_point_flag).setChecked(wayPointStyle == MarkerType.FLAG);
        }
    }

    /**
     * Applies the type to the map and records its index, which onPause persists and the map-type
     * submenu uses to place its check.
     */
    private void setMapType(int mapType, int mapTypeIndex) {
        googleMap.setMapType(mapType);

        this.mapTypeIndex = mapTypeIndex;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Selecting the parent map-type item only refreshes the submenu checks from mapTypeIndex
        // before it opens; the type itself changes when one of the four child items is chosen.
        if (item.getItemId() == ViewIds.mapType) {
            Menu mapTypeMenu = item.getSubMenu();

            mapTypeMenu.findItem(ViewIds.mapType_normal).setChecked(false);
            mapTypeMenu.findItem(ViewIds.mapType_hybrid).setChecked(false);
            mapTypeMenu.findItem(ViewIds.mapType_satellite).setChecked(false);
            mapTypeMenu.findItem(ViewIds.mapType_terrain).setChecked(false);

            if (mapTypeIndex == 0) {
                mapTypeMenu.findItem(ViewIds.mapType_normal).setChecked(true);
            } else if (mapTypeIndex == 1) {
                mapTypeMenu.findItem(ViewIds.mapType_hybrid).setChecked(true);
            } else if (mapTypeIndex == 2) {
                mapTypeMenu.findItem(ViewIds.mapType_satellite).setChecked(true);
            } else if (mapTypeIndex == 3) {
                mapTypeMenu.findItem(ViewIds.mapType_terrain).setChecked(true);
            }
        } else if (item.getItemId() == ViewIds.mapType_normal) {
            setMapType(MAP_TYPES[0], 0);
        } else if (item.getItemId() == ViewIds.mapType_hybrid) {
            setMapType(MAP_TYPES[1], 1);
        } else if (item.getItemId() == ViewIds.mapType_satellite) {
            setMapType(MAP_TYPES[2], 2);
        } else if (item.getItemId() == ViewIds.mapType_terrain) {
            setMapType(MAP_TYPES[3], 3);
        } else if (item.getItemId() == ViewIds.menu_show_alerts) {
            // Each toggle flips the item's current check state, stores it in the field that
            // onPause persists, and then only changes visibility of objects already on the map,
            // with no reload.
            showAlerts = !item.isChecked();
            item.setChecked(showAlerts);

            updateAlertMarkers();
        } else if (item.getItemId() == ViewIds.menu_my_location) {
            showMyLocation = !item.isChecked();
            item.setChecked(showMyLocation);

            // The menu state changes even without location permission; the map's my-location layer
            // is switched only when the permission is held.
            if (PermissionHelper.hasPermission(getAppContext(), Permission.Location)) {
                googleMap.setMyLocationEnabled(showMyLocation);
            }
        } else if (item.getItemId() == ViewIds.menu_show_asset_paths) {
            showAssetPaths = !item.isChecked();
            item.setChecked(showAssetPaths);

            updateAssetPaths();
        } else if (item.getItemId() == ViewIds.menu_show_way_points) {
            showWayPoints = !item.isChecked();
            item.setChecked(showWayPoints);

            updateWayPoints();
        } else if (item.getItemId() == ViewIds.menu_show_zones) {
            showZones = !item.isChecked();
            item.setChecked(showZones);

            updateZones();
        } else if (item.getItemId() == ViewIds.menu_way_point_arrow) {
            setWayPointStyle(MarkerType.ARROW);
        } else if (item.getItemId() == ViewIds.menu_way_point_diamond) {
            setWayPointStyle(MarkerType.DIAMOND);
        } else if (item.getItemId() == ViewIds.menu_way_point_flag) {
            setWayPointStyle(MarkerType.FLAG);
        } else if (item.getItemId() == ViewIds.menu_refresh) {
            // The spinner is shown at once; hiding it depends on the sync requester and the sync
            // receiver.
            showRefreshIndicator();

            syncRequester.requestFullSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        } else {
            // Items not matched above are passed to the superclass, whose result becomes the
            // return value.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The new style is used by onPrepareOptionsMenu after the invalidation, and restarting loader
     * 2 rebuilds waypoints with the new icon and rotation; paths are rebuilt too, since the same
     * loader feeds both.
     */
    private void setWayPointStyle(MarkerType newWayPointStyle) {
        wayPointStyle = newWayPointStyle;
        getActivity().invalidateOptionsMenu();

        getLoaderManager().restartLoader(2, null, this);
    }

    /**
     * Alert markers are rebuilt from scratch on each load, so every marker from the previous
     * cursor is removed first.
     */
    private void loadEventMarkers(Cursor c) {
        for (Marker m : eventMarkers) {
            m.remove();
        }
        eventMarkers.clear();

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            AssetEvent evt = assetEventMapper.toAssetEvent(c);
            // Events without an asset name are skipped and get no marker.
            if (evt.getAssetName() != null) {
                // Created with the current showAlerts visibility so that updateAlertMarkers can
                // later show or hide them in place; the snippet reads as asset name, a dash, then
                // the event date.
                MarkerOptions options = new MarkerOptions().position(evt.getLatLng()).title(evt.getName()).snippet(evt.getAssetName() + " - " + evt.getDate()).visible(showAlerts).icon(alertIcon);
                Marker marker = googleMap.addMarker(options);
                eventMarkers.add(marker);
            }
            c.moveToNext();
        }
    }

    /**
     * Changes visibility only; the markers stay on the map and in eventMarkers.
     */
    private void updateAlertMarkers() {
        for (Marker m : eventMarkers) {
            m.setVisible(showAlerts);
        }
    }

    /**
     * Asset markers persist across loads, keyed by server id: a missing asset gets a new marker,
     * and an existing one is moved and has its snippet updated only when its position changed.
     * Assets with no last fact are not drawn.
     */
    private void loadAssetMarkers(Cursor c) {
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            Asset asset = assetCursorMapper.toAsset(c);
            MarkerOptions options;

            // Load Last Fact
            Fact fact = asset.getLastFact();
            DateTime lastFactTime = fact != null ? fact.getEventTime() : null;
            boolean isStale = true;
            
            // An asset is stale unless its last fact lies within 24 hours before the data date
            if(lastFactTime != null) { 
                // Age is measured against the user's data date, not the current time. For example,
                // a data date of noon and a last fact at 10:00 the day before give 26 hours, above
                // 86400000 ms (24 hours), so the asset is stale.
                long age = getUserPreferences().getDataDate().getMillis() - lastFactTime.getMillis();

	            if(age <= 86400000L) {
	            	isStale = false;
	            }
            }

            // Load Fact Markers
            if(fact != null) {
                LatLng latlng = fact.getLatLng();
                options = new MarkerOptions().position(latlng).title(asset.getName()).snippet(buildFactSnippet(fact)).visible(showAssets);

                // The icon is chosen only here, when the marker is first created; later loads move
                // an existing marker but do not change its icon.
                if (assetMarkers.get(asset.getServerId()) == null) {
                	// Use asset image for the marker
	                if(asset.getImage() != null) {
	                    Bitmap bmp = asset.getImage();
	                    // Scaled to imageSize on both sides with filtering, so large images do not
	                    // produce oversized markers.
	                    bmp = Bitmap.createScaledBitmap(bmp, imageSize, imageSize, true);
	                    BitmapDescriptor mIcon = BitmapDescriptorFactory.fromBitmap(bmp);
	                    options.icon(mIcon);
	                }
	                else { // Without an asset image, pick the marker by staleness
	                	// Stale assets get a blue marker
	                    if (isStale) {
	                    	// The blue marker shared with the waypoint style marks a stale asset.
	                    	options.icon(wayPointHueIcon);
	                    } 
	                	// Otherwise the default marker
	                    else {
	                        options.icon(defaultAssetIcon);
	                    }
	                }
	
	                options.snippet(buildFactSnippet(fact));
	                
	                Marker assetMarker = googleMap.addMarker(options);
	
	                assetMarkers.put(asset.getServerId(), assetMarker);
                }
                else {
                	// Update the asset marker with the last fact information
                	Marker assetMarker = assetMarkers.get(asset.getServerId());
                	// Coordinates are compared exactly, so any change moves the marker and
                	// rebuilds its snippet, while an unchanged position leaves the old snippet in
                	// place.
                	LatLng pos = assetMarker.getPosition();

                	if(pos.latitude != latlng.latitude || pos.longitude != latlng.longitude) {	                	
                		assetMarker.setPosition(new LatLng(latlng.latitude, latlng.longitude));
                		assetMarker.setSnippet(buildFactSnippet(fact));
                    }
                }
    
                // Set again for every asset that has a fact; each call replaces the previous
                // adapter, so the map holds one.
                googleMap.setInfoWindowAdapter(new InfoWindowAdapter(this));
            }

            // Advance to next asset
            c.moveToNext();
        }
    }

    /**
     * Expects the fact cursor of loader 2, sorted by asset_id then event_time, with asset_id in
     * column 0 and latitude and longitude in columns 2 and 3. Consecutive rows with the same
     * asset_id become one blue polyline per asset.
     */
    private void loadAssetPaths(Cursor c) {
        // Clear lines
        for (int i = 0; i < assetPaths.size(); i++) {
            Polyline o = assetPaths.valueAt(i);
            o.remove();
        }
        assetPaths.clear();

        // Find unique assets
        c.moveToFirst();
        // The outer loop stops when the inner loop has moved past the last row; otherwise the
        // inner loop has already advanced to the first row of the next asset, which the outer loop
        // reads without moving.
        while (c.isAfterLast() == false) {
            long assetId = c.getLong(0);

            // Create Path
            List<LatLng> pts = new ArrayList<LatLng>();
            // The group's first row always becomes the first point of the path.
            pts.add(new LatLng(c.getDouble(2), c.getDouble(3)));

            int numFacts = 0;
            while (c.moveToNext() && (c.getLong(0) == assetId)) {
                numFacts++;
                // Caps a path at 1440 points: the first row plus at most 1439 following rows. An
                // asset with 2000 rows keeps its first 1440; the rest are passed over but still
                // consumed so that grouping continues.
                if (numFacts < 1440) {
                    pts.add(new LatLng(c.getDouble(2), c.getDouble(3)));
                }
            }

            // A single point makes no line, so assets with one fact in range get no path.
            if (pts.size() > 1) {
                // The z-index of 20 draws paths above zone polygons, which use 10.
                PolylineOptions linePts = new PolylineOptions().width(5.0F).color(Color.BLUE).visible(showAssetPaths).zIndex(20.0F);
                linePts.addAll(pts);
                Polyline line = googleMap.addPolyline(linePts);
                assetPaths.put(assetId, line);
            }
        }
    }

    /**
     * Changes visibility only; paths are rebuilt only when loader 2 delivers again.
     */
    private void updateAssetPaths() {
        for (int i = 0; i < assetPaths.size(); i++) {
            Polyline line = assetPaths.valueAt(i);
            line.setVisible(showAssetPaths);
        }
    }

    /**
     * Reads the same cursor as loadAssetPaths after it, starting again from the first row. Every
     * waypoint marker is removed first, and the icon follows wayPointStyle.
     */
    private void loadWayPoints(Cursor c) {
        for (int i = 0; i < wayPointMarkers.size(); i++) {
            Marker m = wayPointMarkers.get(i);
            m.remove();
        }
        wayPointMarkers.clear();

        BitmapDescriptor icon = null;
        if (wayPointStyle == MarkerType.ARROW) {
            icon = arrowIcon;
        } else if (wayPointStyle == MarkerType.DIAMOND) {
            icon = diamondIcon;
        } else if (wayPointStyle == MarkerType.FLAG) {
            icon = flagIcon;
        }

        // Find unique assets
        c.moveToFirst();
        // Grouping works as in loadAssetPaths, but a waypoint is made for each row after the
        // group's first, so an asset's first fact in range gets no waypoint, and an asset with
        // 2000 rows gets 1439 markers.
        while (c.isAfterLast() == false) {
            long assetId = c.getLong(0);

            // Load Waypoints
            int numFacts = 0;
            while (c.moveToNext() && (c.getLong(0) == assetId)) {
                numFacts++;
                if (numFacts < 1440) {
                    // Parse Location Information
                    LatLng loc = new LatLng(c.getDouble(2), c.getDouble(3));
                    String name = c.getString(1);

                    // Rotation
                    double rotation = 0.0f;
                    // Only arrows are rotated: the cursor steps to the next row to find the
                    // heading, then steps back so grouping and the snippet still use the current
                    // row.
                    if (wayPointStyle == MarkerType.ARROW) {
                        boolean hasNext = c.moveToNext();
                        if (hasNext) {
                            LatLng nextLocation = new LatLng(c.getDouble(2), c.getDouble(3));
                            double deltaY = nextLocation.latitude - loc.latitude;
                            double deltaX = nextLocation.longitude - loc.longitude;
                            // The arguments are given as (east, north), so the angle is a bearing
                            // clockwise from north. A next point due east gives pi/2, which is 90
                            // degrees.
                            double angle = Math.atan2(deltaX, deltaY);
                            // Adding 360 keeps the result positive: due west gives -90 + 360 =
                            // 270, and due east gives 450, the same direction as 90.
                            rotation = (angle / Math.PI) * 180 + 360;
                        }
                        // When there is no next row, moveToNext leaves the cursor after the last
                        // row and this returns it to the last row; rotation then stays 0.
                        c.moveToPrevious();
                    }

                    // Build Marker Options
                    MarkerOptions options = new MarkerOptions().position(new LatLng(loc.latitude, loc.longitude)).title(name).snippet(buildCursorSnippet(c)).visible(showWayPoints).rotation((float) rotation)
                            .icon(icon);
                    Marker marker = googleMap.addMarker(options);
                    wayPointMarkers.add(marker);
                }
            }
        }
    }

    /**
     * Changes visibility only, like the other update methods.
     */
    private void updateWayPoints() {
        for (int i = 0; i < wayPointMarkers.size(); i++) {
            Marker marker = wayPointMarkers.get(i);
            marker.setVisible(showWayPoints);
        }
    }

    /**
     * Zones are reconciled, not cleared: each zone in the cursor replaces its old polygon, and ids
     * that were on the map before but are absent from this cursor have their polygons removed
     * after the loop.
     */
    private void loadZones(Cursor c) {
        int fillColor = ContextCompat.getColor(getAppContext(), ColorIds.zone_fill);
        int strokeColor = ContextCompat.getColor(getAppContext(), ColorIds.zone_stroke);
        // Starts with every id currently drawn; ids found in the cursor are taken out, so what
        // remains at the end are zones no longer present.
        List<Long> idsToRemove = new ArrayList<Long>(zonePolygons.size());

        for (int i = 0; i < zonePolygons.size(); i++) {
            idsToRemove.add(zonePolygons.keyAt(i));
        }

        c.moveToFirst();
        while (c.isAfterLast() == false) {
            Zone z = zoneCursorMapper.toModel(c);
            long id = z.getId();

            if (zonePolygons.get(id) != null) {
                // Long.valueOf makes this remove(Object), so the matching id value is removed and
                // not an element at some position.
                idsToRemove.remove(Long.valueOf(id));
                Polygon poly = zonePolygons.get(id);
                poly.remove();
            }

            PolygonOptions options = new PolygonOptions().fillColor(fillColor).strokeColor(strokeColor).strokeWidth(3.0F).visible(showZones).zIndex(10.0F);
            // Shape coordinates store longitude in x and latitude in y, so they are swapped when
            // building the LatLng.
            for (com.vividsolutions.jts.geom.Coordinate pt : z.getShape().getCoordinates()) {
                options.add(new LatLng(pt.y, pt.x));
            }

            Polygon poly = googleMap.addPolygon(options);
            zonePolygons.put(id, poly);

            c.moveToNext();
        }

        // Removes the leftover polygons from the map.
        for (Long id : idsToRemove) {
            Polygon p = zonePolygons.get(id);
            p.remove();
        }
    }

    /**
     * Changes visibility only; zone shapes change only when loader 3 delivers again.
     */
    private void updateZones() {
        for (int i = 0; i < zonePolygons.size(); i++) {
            Polygon p = zonePolygons.valueAt(i);
            p.setVisible(showZones);
        }
    }

    /**
     * Replaces the refresh item with an indeterminate progress view; it does nothing before the
     * options menu exists.
     */
    final void showRefreshIndicator() {
        MenuItem item = null;
        if (optionsMenu != null) {
            item = optionsMenu.findItem(ViewIds.menu_refresh);
        }

        if (item != null) {
            item.setActionView(LayoutIds.actionbar_indeterminate_progress);
        }
    }

    /**
     * Clearing the action view brings back the plain refresh item.
     */
    final void hideRefreshIndicator() {
        MenuItem item = null;
        if (optionsMenu != null) {
            item = optionsMenu.findItem(ViewIds.menu_refresh);
        }

        if (item != null) {
            item.setActionView(null);
        }
    }

    /**
     * Any pending message is removed first, so repeated resumes never stack timers. The interval
     * preference is in seconds; 60 gives a delay of 60000 ms.
     */
    private void scheduleUpdate() {
        handler.removeMessages(0);

        long interval = getUserPreferences().getApplicationUpdateInterval() * 1000;

        handler.sendEmptyMessageDelayed(0, interval);
    }

    /**
     * A null token removes every pending message and callback on this handler, which ends the
     * chain kept alive by handleMessage.
     */
    private void cancelUpdates() {
        handler.removeCallbacksAndMessages(null);
    }
    
    /**
     * Reflects whether a full sync is still requested for this account.
     */
    private void updateRefreshIndicator() {
        if (syncRequester.isFullSyncRequested(getAccount())) {
            showRefreshIndicator();
        } else {
            hideRefreshIndicator();
        }
    }

    /**
     * Reads event_time from column 4 of the fact projection built in onCreateLoader, so it only
     * suits that cursor.
     */
    private String buildCursorSnippet(Cursor c) {
        StringBuilder sb = new StringBuilder();

        DateTime date = new DateTime(c.getLong(4));
        sb.append("Last Report: ").append(TimeUtil.formatSlashDateTime(date));
        
        return sb.toString();
    }

    /**
     * The first line is the last report time; then each fact field gets its own line as key,
     * colon, value, except speed, which appendSpeed formats.
     */
    private String buildFactSnippet(Fact fact) {
        StringBuilder sb = new StringBuilder();

        sb.append("Last Report: ").append(TimeUtil.formatSlashDateTime(fact.getEventTime()));

        // Lines follow the map's iteration order; no sorting is done here.
        for (Map.Entry<String, String> field : fact.getFields().entrySet()) {
            if ("speed".equals(field.getKey())) {
                appendSpeed(field.getValue(), sb);
            } else {
                sb.append("\n").append(field.getKey()).append(": ").append(field.getValue());
            }
        }
        
        return sb.toString();
    }

    /**
     * Empty or null speeds add nothing. The raw value is printed as kph, or converted to mph with
     * the kilometre-to-mile factor, rounded to whole numbers: "100" gives "100 (kph)" or "62
     * (mph)".
     */
    private void appendSpeed(String speedString, StringBuilder sb) {
        if (TextUtils.isEmpty(speedString) == false) {
            try {
                if ("KPH".equals(distanceUnit)) {
                    sb.append("\nspeed: ").append(String.format("%.0f (kph)", Double.valueOf(speedString)));
                } else {
                    sb.append("\nspeed: ").append(String.format("%.0f (mph)", Double.valueOf(speedString) * .621371192));
                }
            } catch (NumberFormatException e) {
                // A speed that is not a number is logged and left out, so the rest of the snippet
                // is still built.
                Log.w("AssetMapActivity", "Error parsing speed", e);
            }
        }
    }

    /**
     * Fires on every message whatever its what value: it requests an incremental sync and posts
     * the next message, so syncs repeat at the preferred interval until cancelUpdates.
     */
    @Override
    public boolean handleMessage(Message msg) {
        syncRequester.requestFullSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        
        // The interval is read again on each pass, so a changed preference applies from the next
        // cycle.
        long interval = getUserPreferences().getApplicationUpdateInterval() * 1000;

        handler.sendEmptyMessageDelayed(0, interval);

        return true;
    }

    /**
     * Loader ids: 0 is assets, 1 is alert events, 2 is facts for paths and waypoints, and 3 is
     * zones. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        DateTime date;
        if (getUserPreferences().useDataDateCurrentDay()) {
            // date is the start of the day after the chosen day, and fromDate is the start of the
            // chosen day. The start bound is inclusive and the end bound exclusive, so a row stamped
            // exactly at the next midnight belongs to the next day. For a chosen day D, rows run
            // from 00:00 on D up to 00:00 on D+1.
            date = DateTime.now().withTimeAtStartOfDay().plusDays(1);
        } else {
            date = getUserPreferences().getDataDate().withTimeAtStartOfDay().plusDays(1);
        }
        // For any data date on day D, fromDate is 00:00 on D and date is 00:00 on D+1.
        DateTime fromDate = date.minusDays(1);

        CursorLoader loader = null;
        switch (id) {
            case 0:
                loader = new CursorLoader(getAppContext(), AssetTable.assetUri, null, null, null, null);
                break;
            case 1:
                // The bounds are written into the selection as millisecond literals, so no
                // selection arguments are needed.
                String selection = fromDate.getMillis() + "<=date and date<" + date.getMillis();
                loader = new CursorLoader(getAppContext(), AssetEventTable.contentUri, null, selection, null, null);
                break;
            case 2:
                // Besides the day window, rows need a non-zero server id and latitude and
                // longitude whose absolute values are above 1, so points at or near 0,0 are left
                // out.
                selection = fromDate.getMillis() + "<=event_time and event_time<" + date.getMillis() + " and server_id != 0 and abs(latitude) > 1 and abs(longitude) > 1";
                // The column order is what the path and waypoint code reads by index: 0 asset_id,
                // 1 asset_name, 2 latitude, 3 longitude, 4 event_time.
                String[] factProjection = new String[]{ "asset_id", "asset_name", "latitude", "longitude", "event_time", };
                // Sorting by asset and then by time is what lets loadAssetPaths and loadWayPoints
                // group rows by consecutive asset_id and draw each path in time order.
                String sortOrder = "asset_id ASC, event_time ASC";

                loader = new CursorLoader(getAppContext(), FactTable.factUri, factProjection, selection, null, sortOrder);
                break;
            case 3:
                loader = new CursorLoader(getAppContext(), ZoneTable.contentUri, null, null, null, null);
                break;
        }

        return loader;
    }

    /**
     * Routes a finished cursor to its layer by loader id; all four branches draw on googleMap.
     */
    public void loadCursorData(Loader<Cursor> loader, Cursor c) {
        switch (loader.getId()) {
            case 0:
                loadAssetMarkers(c);
                break;
            case 1:
                loadEventMarkers(c);
                break;
            case 2:
                // Paths run first, then waypoints, and each method repositions the cursor to its
                // first row.
                loadAssetPaths(c);
                loadWayPoints(c);
                break;
            case 3:
                loadZones(c);
                break;
        }
    }

    /**
     * Nothing is released here; the map objects stay until the next load of the same loader
     * replaces them.
     */
    @Override
    public void onLoaderReset(Loader loader) { }
    
    /**
     * Returns true only when Play Services reports SUCCESS and the device supports OpenGL ES 2 or
     * later. Otherwise a toast explains the cause, and if the error is user-resolvable an error
     * dialog is shown as well.
     */
    protected boolean checkPlayServices() {
        boolean googleMapsAvail = true;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int statusCode = googleAPI.isGooglePlayServicesAvailable(getAppContext());

        if (statusCode == ConnectionResult.SUCCESS) {
            int version = getGlEsVersion(getAppContext());

            // Maps need OpenGL ES 2; below it the fragment shows a message and backs out of the
            // screen.
            if (version >= 2) {
                return googleMapsAvail;
            }

            Toast.makeText(getAppContext(), ResourceIds.no_maps, Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        } else if (statusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            Toast.makeText(getAppContext(), "The Google Play Services installed in your phone is Out of Date. Install the latest version to view map.", Toast.LENGTH_LONG).show();
        } else if (statusCode == ConnectionResult.SERVICE_MISSING) {
            Toast.makeText(getAppContext(), "The Google Play Services is not installed in your phone. Install the latest version to view map.", Toast.LENGTH_LONG).show();
        } else if (statusCode == ConnectionResult.SERVICE_INVALID) {
            Toast.makeText(getAppContext(), "The Google Play Services is invalid. Install the latest version to view map.", Toast.LENGTH_LONG).show();
        } else if (statusCode == ConnectionResult.SERVICE_DISABLED) {
            Toast.makeText(getAppContext(), "The Google Play Services is disabled. Enable to view map.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getAppContext(), ResourceIds.no_maps, Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        }

        // Reached for every non-success status, and also for a SUCCESS status that failed the
        // OpenGL check.
        if(googleAPI.isUserResolvableError(statusCode)) {
            DialogFragment dialog = PlayServicesErrorDialog.newInstance(statusCode);
            dialog.show(getFragmentManager(), "errorDialog");
        }

        return false;
    }
    
	/**
	 * Returns the OpenGL ES major version from the device's feature list, or 1 if none is found or
	 * it is undefined.
	 */
	private static int getGlEsVersion(Context context) {
        PackageManager pm = context.getPackageManager();

        int version = 1;
        FeatureInfo deviceFeatures[] = pm.getSystemAvailableFeatures();

        if (deviceFeatures != null && deviceFeatures.length > 0) {
            for (FeatureInfo fi : deviceFeatures) {
                // In the feature list, the OpenGL ES entry is the one with a null name; every
                // named feature is skipped.
                if (fi.name != null) continue;

                // Only the first unnamed entry is read, and the loop stops right after it.
                version = (fi.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) ? getGlEsMajorVersion(fi.reqGlEsVersion) : 1;

                break;
            }
        }

        return version;
    }

    private static int getGlEsMajorVersion(int glesVersionCode) {
        // The major version is held in the upper 16 bits of reqGlEsVersion: 0x00020000 gives 2,
        // and 0x00030001 gives 3.
        int major = (glesVersionCode & 0xffff0000) >> 16;
        return major;
    }
}

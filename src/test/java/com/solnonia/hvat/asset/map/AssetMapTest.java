/*
 * Logs in as a manager whose server holds one grouped asset, three of its reports and one zone
 * alert, then checks what the asset map draws and how its menu choices persist. openMap clicks the
 * home icon and builds the map activity from the intent that click queued. fragment finds the map
 * fragment in the content view, and marker finds a shown marker by title. The map opens only after
 * an OpenGL ES 2 feature is registered with the package manager, so the first openMap call sees
 * the activity finish. After the menu changes, the activity is destroyed and reopened to show the
 * choices come back from shared preferences.
 */
package com.solnonia.hvat.asset.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssetMapTest {

    private static String at(int hour, int minute) {
        // The time is the start of today locally plus the hour and minute, written in UTC; at(8,
        // 20) is 08:20 local time.
        return DateTime.now().withTimeAtStartOfDay().plusHours(hour).plusMinutes(minute).toDateTime(DateTimeZone.UTC)
                .toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    private static String fact(int minute, String lng, String lat) {
        // Every report belongs to asset 2004, manager1, at 08:mm today with speed 100; only the
        // minute and the point change between calls.
        return "{\"assetId\":2004,\"assetName\":\"manager1\",\"wkt\":\"POINT (" + lng + " " + lat + ")\",\"eventTime\":\""
                + at(8, minute) + "\",\"deviceId\":\"\",\"fields\":{\"speed\":\"100\"}}";
    }

    /** Opens the map from the icon home as the user taps it. */
    private static ActivityController<AssetMapActivity> openMap(Activity home) {
        home.findViewById(ViewIds.map_icon).performClick();
        // The click only queues an intent, so the activity is built from it and set up here;
        // idling lets posted map work run.
        ActivityController<AssetMapActivity> screen = TestSession.build(AssetMapActivity.class, TestSession.nextIntent()).setup();
        TestSession.idle();
        return screen;
    }

    private static AssetMapFragment fragment(ActivityController<AssetMapActivity> screen) {
        return (AssetMapFragment) screen.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The shown marker with that title (way points carry their asset's name too, but start hidden). */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            // Hidden markers are skipped, so this returns the asset's shown marker and not one of
            // its hidden way points with the same title.
            if (title.equals(m.getTitle()) && m.isVisible()) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    @Test
    public void mapShowsAssetsAlertsPathsAndZonesAndTheMenuChangesThem() {
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD, s -> {
            // manager1's asset is in a group with an image, and reported three times today.
            s.put("api_assets", "{\"id\":2004,\"name\":\"manager1\",\"externalId\":\"manager1\",\"assetType\":\"USER\",\"formIds\":[],"
                    + "\"fields\":[],\"assetGroup\":{\"id\":50,\"accountId\":1,\"name\":\"Trucks\",\"hasImage\":true}}");
            // The reports at minutes 0, 10 and 20 step the asset to latitude 32.82, where its
            // marker stands, and together they form its path.
            s.put("api_facts", fact(0, "-96.80", "32.78"));
            s.put("api_facts", fact(10, "-96.75", "32.80"));
            s.put("api_facts", fact(20, "-96.70", "32.82"));
            s.put("query_alerts", "{\"type\":\"ZONE\",\"name\":\"Entered Main Yard\",\"wkt\":\"POINT (-96.8 32.78)\",\"date\":\""
                    + at(10, 0) + "\",\"assetId\":2001,\"deviceId\":\"0\",\"zoneId\":8001,\"zoneDir\":\"IN\"}");
        });
        Activity home = TestSession.startNext();

        // Without OpenGL ES 2 there is no map.
        assertTrue(openMap(home).get().isFinishing());
        assertEquals(home.getString(ResourceIds.no_maps), ShadowToast.getTextOfLatestToast());

        FeatureInfo gles = new FeatureInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means version
        // 2.0.
        gles.reqGlEsVersion = 0x20000;
        shadowOf(home.getPackageManager()).addSystemAvailableFeature(gles);
        ActivityController<AssetMapActivity> screen = openMap(home);
        AssetMapFragment fragment = fragment(screen);
        // The map loads asynchronously; the wait ends once it exists with one zone polygon, four
        // markers and one path.
        TestSession.idleUntil(() -> fragment.googleMap != null && fragment.googleMap.getPolygons().size() == 1
                && fragment.googleMap.getMarkers().size() == 4 && fragment.googleMap.getPolylines().size() == 1);
        GoogleMap map = fragment.googleMap;

        Marker asset = marker(map, "manager1");
        assertEquals(32.82, asset.getPosition().latitude, 1e-6);
        // The asset's group has hasImage set, and its marker icon is a bitmap 40 pixels wide.
        assertEquals(40, asset.getIcon().getBitmap(null).getWidth());
        marker(map, "Entered Main Yard");
        View info = new InfoWindowAdapter(fragment).getInfoContents(asset);
        assertEquals("manager1", ((TextView) info.findViewById(ViewIds.asset_user)).getText().toString());
        // The report's speed of 100 shows in the info window as 62 (mph).
        assertTrue(((TextView) info.findViewById(ViewIds.asset_info)).getText().toString().contains("speed: 62 (mph)"));
        Polyline path = map.getPolylines().get(0);
        assertEquals(3, path.getPoints().size());
        // Paths start hidden; the three reports give the path its three points.
        assertFalse(path.isVisible());
        assertEquals(5, map.getPolygons().get(0).getPoints().size());

        // The menu shows the path, hides the zones and picks the satellite map.
        Menu menu = ((android.support.v7.widget.Toolbar) screen.get().getWindow().getDecorView()
                .findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // performIdentifierAction runs each item as if tapped: paths on, zones off, satellite map
        // type.
        menu.performIdentifierAction(ViewIds.menu_show_asset_paths, 0);
        menu.performIdentifierAction(ViewIds.menu_show_zones, 0);
        menu.performIdentifierAction(ViewIds.mapType_satellite, 0);
        assertTrue(path.isVisible());
        assertFalse(map.getPolygons().get(0).isVisible());

        // The choices are kept in the map's settings for the next time it opens.
        screen.pause().stop().destroy();
        AssetMapFragment again = fragment(openMap(home));
        // The satellite choice is stored as 2 under the map-type key in the map's private
        // preferences.
        assertEquals(2, home.getSharedPreferences("com.solnonia.hvat.AssetMap.ASSET_MAP_PREFS", Context.MODE_PRIVATE)
                .getInt("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_TYPE_INDEX", 0));
        TestSession.idleUntil(() -> again.googleMap != null && again.googleMap.getPolylines().size() == 1);
        // The reopened map applies the stored choices: the path shows and the zone stays hidden.
        assertTrue(again.googleMap.getPolylines().get(0).isVisible());
        assertFalse(again.googleMap.getPolygons().get(0).isVisible());
    }
}

/*
 * Opens the manager's alert list from home and checks its order, name sort, text filter, timed
 * refresh and the tap that opens the map. The alert helper builds one zone alert as JSON for the
 * server. assetAt renders a row through the adapter to read the asset name it shows. Each
 * idleUntil waits for the list to settle after a load, sort or filter.
 */
package com.solnonia.hvat.alerts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.hvat.asset.map.AssetMapActivity;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private static String alert(String name, long assetId, int hour, String lng, String lat, String dir) {
        // The time is the start of today in the local zone plus the hour, converted to UTC; in a
        // zone at UTC-5, hour 10 is written as 15:00:00.000Z.
        String date = DateTime.now().withTimeAtStartOfDay().plusHours(hour).toDateTime(DateTimeZone.UTC)
                .toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The WKT point takes longitude before latitude, so lng "-96.8" and lat "32.78" become
        // POINT (-96.8 32.78).
        return "{\"type\":\"ZONE\",\"name\":\"" + name + "\",\"wkt\":\"POINT (" + lng + " " + lat + ")\",\"date\":\"" + date
                + "\",\"assetId\":" + assetId + ",\"deviceId\":\"0\",\"zoneId\":8001,\"zoneDir\":\"" + dir + "\"}";
    }

    private static String assetAt(ListView list, int position) {
        // Rendering through the adapter reads a row's text without the ListView having laid it
        // out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(ViewIds.alertAssetName)).getText().toString();
    }

    @Test
    public void alertsOfTheDaySortFilterRefreshAndOpenTheMap() {
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        StubServer server = StubServer.start();
        server.put("query_alerts", alert("Entered Main Yard", 2001, 10, "-96.8", "32.78", "IN"));
        server.put("query_alerts", alert("Left Main Yard", 2002, 9, "-96.79", "32.79", "OUT"));

        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.alert_icon).performClick();
        Activity screen = TestSession.startNext();
        AlertFragment fragment = (AlertFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getListView();
        TestSession.idleUntil(() -> list.getCount() == 2);
        // Only the empty view's text is checked here, not whether it is visible.
        assertEquals("No alerts", ((TextView) fragment.getView().findViewById(android.R.id.empty)).getText().toString());

        // Newest first, then by asset name once its header is tapped.
        assertEquals("Truck 101", assetAt(list, 0));
        // Alert 2001 at hour 10 is newer than alert 2002 at hour 9, so Truck 101 leads. Tapping
        // the asset header sorts by name and puts Trailer 201 first.
        fragment.getView().findViewById(ViewIds.alert_asset).performClick();
        TestSession.idleUntil(() -> assetAt(list, 0).equals("Trailer 201"));

        EditText filter = (EditText) fragment.getView().findViewById(ViewIds.alertFilterText);
        // "tru" matches Truck 101 but not Trailer 201, leaving one row; clearing the filter brings
        // both back.
        filter.setText("tru");
        TestSession.idleUntil(() -> list.getCount() == 1 && assetAt(list, 0).equals("Truck 101"));
        filter.setText("");

        // A new alert reaches the list on the next periodic refresh.
        server.put("query_alerts", alert("Entered Main Yard", 2005, 11, "-96.8", "32.78", "IN"));
        // Advancing the main looper clock by the update interval, read as seconds, lets the
        // periodic refresh fire and fetch the alert added for asset 2005.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(fragment.getUserPreferences().getApplicationUpdateInterval()));
        TestSession.idleUntil(() -> list.getCount() == 3);

        // Tapping an alert opens the map on it.
        assertEquals("Truck 101", assetAt(list, 2));
        // The click sends the alert's point to the map: latitude 32.78 and longitude -96.8, taken
        // from its WKT.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, list.getItemIdAtPosition(2));
        Intent map = TestSession.nextIntent();
        assertEquals(AssetMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(32.78f, map.getFloatExtra("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", 0), 0.0001f);
        assertEquals(-96.8f, map.getFloatExtra("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", 0), 0.0001f);
    }
}

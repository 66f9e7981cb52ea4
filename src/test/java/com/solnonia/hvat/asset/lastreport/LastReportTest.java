/*
 * Opens the last-report list of assets from home and checks its order, stale styling, name sort,
 * filter, map launches and timed refresh. The row, name and tap helpers render rows through the
 * adapter, so the test reads and clicks rows by asset name rather than by position. The server
 * holds one report, for asset 2004 at 08:00 today. That makes 2004 the only asset with a time and
 * a position.
 */
package com.solnonia.hvat.asset.lastreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.hvat.asset.map.AssetMapActivity;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ViewIds;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LastReportTest {

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(ViewIds.assetName)).getText().toString();
    }

    private static void tap(ListView list, String name) {
        // The first row whose name matches is clicked; if no row matches, the test fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (name(list, i).equals(name)) {
                list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void assetsWithLastReportSortFilterRefreshAndOpenTheMap() {
        // The time is 08:00 local time today written in UTC, so the report always falls on the
        // current local day.
        String time = DateTime.now().withTimeAtStartOfDay().plusHours(8).toDateTime(DateTimeZone.UTC)
                .toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The stand-in holds one report today, of manager1's own asset.
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD, s -> s.put("api_facts",
                "{\"assetId\":2004,\"assetName\":\"manager1\",\"wkt\":\"POINT (-96.8 32.78)\",\"eventTime\":\"" + time
                        + "\",\"deviceId\":\"\",\"fields\":{\"speed\":\"100\"}}"));

        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.asset_icon).performClick();
        Activity screen = TestSession.startNext();
        LastReportFragment fragment = (LastReportFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = fragment.getListView();
        // Six assets are listed, and only the first of them has a report.
        TestSession.idleUntil(() -> list.getCount() == 6);

        // Latest report first; assets that never reported show no time on a stale row.
        assertEquals("manager1", name(list, 0));
        assertFalse(((TextView) row(list, 0).findViewById(ViewIds.lastReportText)).getText().toString().isEmpty());
        // Row 1 has no report, so it uses the stale odd-row background, checked by the drawable
        // resource it was created from.
        assertEquals(DrawableIds.list_view_stalereports_odd_row, shadowOf(row(list, 1).getBackground()).getCreatedFromResId());

        // Tapping the name header sorts by name, putting driver1 first.
        fragment.getView().findViewById(ViewIds.header_name).performClick();
        TestSession.idleUntil(() -> name(list, 0).equals("driver1"));
        EditText filter = (EditText) fragment.getView().findViewById(ViewIds.lastReportFilterText);
        // "tr" keeps Trailer 201 and Truck 101, with Trailer 201 ahead in name order.
        filter.setText("tr");
        TestSession.idleUntil(() -> list.getCount() == 2 && name(list, 0).equals("Trailer 201"));

        // An asset without a report asks before opening the map uncentred.
        tap(list, "Truck 101");
        TestSession.idle();
        // Truck 101 has no report, so tapping it shows a prompt tagged "dialog"; confirming opens
        // the map with no extras, so nothing is centred.
        DialogFragment prompt = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        Intent map = TestSession.nextIntent();
        assertEquals(AssetMapActivity.class.getName(), map.getComponent().getClassName());
        assertNull(map.getExtras());

        filter.setText("");
        TestSession.idleUntil(() -> list.getCount() == 6);
        // manager1 has a report, so the map opens without a prompt, centred on latitude 32.78 and
        // longitude -96.8 from POINT (-96.8 32.78).
        tap(list, "manager1");
        map = TestSession.nextIntent();
        assertNotNull(map);
        assertEquals(32.78f, map.getFloatExtra("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LAT", 0), 0.0001f);
        assertEquals(-96.8f, map.getFloatExtra("com.solnonia.HVAT.AssetMap.AssetMapActivity.MAP_CENTER_LNG", 0), 0.0001f);

        // A new asset on the server appears on the next periodic refresh.
        StubServer.start().put("api_assets", "{\"name\":\"Truck 102\",\"externalId\":\"T102\",\"assetType\":\"VEHICLE\",\"formIds\":[],\"fields\":[]}");
        // Advancing the looper by the update interval in seconds triggers the refresh that picks
        // up Truck 102, taking the list from six rows to seven.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(fragment.getUserPreferences().getApplicationUpdateInterval()));
        TestSession.idleUntil(() -> list.getCount() == 7);
    }
}

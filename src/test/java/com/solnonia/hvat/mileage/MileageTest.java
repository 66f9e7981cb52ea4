/*
 * Checks trip recording on the mileage screen against StubServer. Starting and stopping a trip
 * posts facts carrying the GPS position. A refresh pulls the distance the server works out, newer
 * trips list above older ones, and logging out stops a running trip. Robolectric creates the
 * recording service, and its binder is handed to bindService before the screen opens. moveTo sets
 * the last GPS fix that the start and stop facts are checked against. The second test lists a trip
 * that only the server's mileage query returns.
 */
package com.solnonia.hvat.mileage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.provider.dao.MileageDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MileageTest {

    /**
     * Clicks the positive button of the first dialog fragment of that type, through its support
     * AlertDialog, then idles so the click's work runs. Fails with an AssertionError naming the
     * type if no such dialog is shown.
     */
    private static void confirm(Activity screen, Class<?> type) {
        TestSession.idle();
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                ((AlertDialog) ((android.app.DialogFragment) f).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                TestSession.idle();
                return;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static boolean factSent(StubServer server, String field, String coordinate) {
        // A fact matches only if it holds both the field name and the coordinate text, e.g.
        // "MileageRecordingStart" with "-96.8".
        return server.posted("api_facts").stream().anyMatch(f -> f.contains(field) && f.contains(coordinate));
    }

    /** The device's last GPS fix. */
    private static void moveTo(LocationManager locations, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // simulateLocation makes this the last known fix and passes it to the listeners. There is
        // no idle here; the caller's next step runs the loopers.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    /** A trip row's distance as the screen shows it. */
    private static String distance(ListView trips, int row) {
        // Binds a fresh row view and reads its mileage text; "--------" means the row has no
        // distance yet.
        return ((TextView) trips.getAdapter().getView(row, null, trips).findViewById(ViewIds.mileage)).getText().toString();
    }

    @Test
    public void tripStartAndStopReachTheServerAndEachTripShowsItsDistanceAndLogoutEndsOne() {
        Application app = RuntimeEnvironment.getApplication();
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        StubServer server = StubServer.start();
        // The device's last GPS fix, and Android binding the screen to the recording service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveTo(locations, 32.78, -96.8);
        // Registering this instance's binder makes bindService for this component connect the
        // screen to this service.
        MileageRecordingService service = Robolectric.setupService(MileageRecordingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MileageRecordingService.class),
                service.onBind(null));

        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.mileage_button).performClick();
        Activity screen = TestSession.startNext();
        View start = screen.findViewById(ViewIds.mileageStartButton);
        View stop = screen.findViewById(ViewIds.mileageStopButton);
        ListView trips = (ListView) screen.findViewById(ViewIds.sqliteListView);
        start.performClick();
        // While a trip runs, start stays disabled and stop enabled.
        assertFalse(start.isEnabled());
        assertTrue(stop.isEnabled());
        TestSession.idleUntil(() -> factSent(server, "MileageRecordingStart", "-96.8"));

        // 10 km north, then stop: a sync brings the distance the server works out along the posted positions.
        moveTo(locations, 32.87, -96.8);
        // The 0.09° step in latitude is about 0.09 × 111.2 ≈ 10.0 km, which the screen shows as
        // 6.2 mi after the refresh. Stop asks for confirmation first.
        stop.performClick();
        confirm(screen, ButtonDialogFragment.class);
        assertTrue(start.isEnabled());
        TestSession.idleUntil(() -> factSent(server, "MileageRecordingStop", "32.87") && trips.getCount() == 1);
        View row = trips.getAdapter().getView(0, null, trips);
        assertNotEquals("--------", ((TextView) row.findViewById(ViewIds.stopTime)).getText().toString());
        // The finished row has a stop time but no distance until a sync.
        assertEquals("--------", distance(trips, 0));
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_refresh));
        TestSession.idleUntil(() -> "6.2 mi".equals(distance(trips, 0)));

        // A second trip, 9.3 km east, shows its own distance above the first.
        start.performClick();
        // The new trip starts from the last fix, so its start fact carries 32.87.
        TestSession.idleUntil(() -> factSent(server, "MileageRecordingStart", "32.87") && trips.getCount() == 2);
        // 0.1° of longitude at latitude 32.87 is about 0.1 × 111.32 × cos 32.87° ≈ 9.35 km, shown
        // as 5.8 mi. The newer trip takes row 0 and the first trip moves to row 1.
        moveTo(locations, 32.87, -96.7);
        stop.performClick();
        confirm(screen, ButtonDialogFragment.class);
        TestSession.idleUntil(() -> factSent(server, "MileageRecordingStop", "-96.7"));
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_refresh));
        TestSession.idleUntil(() -> "5.8 mi".equals(distance(trips, 0)));
        assertEquals("6.2 mi", distance(trips, 1));

        // A trip still running when the user logs out is stopped.
        start.performClick();
        // A third trip is started and left running.
        TestSession.idleUntil(() -> trips.getCount() == 3);
        // Confirming logout finishes the screen, and the app goes through the splash screen.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_logout));
        confirm(screen, LogoutDialogFragment.class);
        TestSession.idleUntil(screen::isFinishing);
        Activity splash = TestSession.startNext();
        TestSession.idleUntil(splash::isFinishing);
        // The third trip is stored and no longer recording.
        assertFalse(new MileageDao(app).getLatest().isRecording());
        assertEquals(3, new MileageDao(app).findAll().size());
    }

    @Test
    public void aServerTripWithoutTagIsListed() {
        // The query_mileage response adds a server trip with no tag field. Its 16093.4 meters
        // divided by 1609.34 give the 10.0 mi expected below.
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD, s -> s.put("query_mileage", "{\"id\": 8001, \"userId\": 1002,"
                + " \"start\": \"2025-06-10T08:00:00.000Z\", \"end\": \"2025-06-10T09:00:00.000Z\", \"meters\": 16093.4}"));
        Application app = RuntimeEnvironment.getApplication();
        // Bound as in the first test, before the mileage screen starts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MileageRecordingService.class),
                Robolectric.setupService(MileageRecordingService.class).onBind(null));
        TestSession.startNext().findViewById(ViewIds.mileage_button).performClick();
        Activity screen = TestSession.startNext();
        ListView trips = (ListView) screen.findViewById(ViewIds.sqliteListView);
        // Only the refresh brings the server trip into the list.
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(ViewIds.menu_refresh));
        TestSession.idleUntil(() -> trips.getCount() == 1 && "10.0 mi".equals(distance(trips, 0)));
    }
}

/*
 * Checks the location screen end to end. Opening it requests a VtService start with
 * overrideTrackingServiceOn true, and the test runs that service itself. The test then plants a
 * geocoder answer and a GPS fix and reads the formatted values off the screen; pausing sends the
 * override again with false. nextOverride drains queued service starts, so each call consumes
 * everything up to its match.
 */
package com.solnonia.hvat.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.widget.TextView;

import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.services.VtService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /** The next VtService start that carries the tracking override, as Android would receive it. */
    private static Intent nextOverride() {
        Application app = RuntimeEnvironment.getApplication();
        // Discards queued starts that lack the extra; since each call consumes the queue, the
        // second call sees only starts queued after the first match.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.hasExtra("overrideTrackingServiceOn")) {
                return i;
            }
        }
        throw new AssertionError("no tracking override");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void locationScreenShowsTheLatestFixWhileTrackingIsForcedOn() throws Exception {
        // The host's part: the battery broadcast is always there.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.location_icon).performClick();
        ActivityController<LocationActivity> screen = TestSession.build(LocationActivity.class, TestSession.nextIntent()).setup();
        Activity activity = screen.get();

        // The screen forces tracking on; the host runs the service with that request.
        Intent on = nextOverride();
        assertTrue(on.getBooleanExtra("overrideTrackingServiceOn", false));
        // Robolectric does not run started services, so the captured intent is delivered by hand.
        Robolectric.buildService(VtService.class, on).create().startCommand(0, 1);

        // The device's geocoder knows the place, and the GPS reports a fix there.
        LocationFragment fragment = (LocationFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The fragment keeps its Geocoder in a private field; reflection reaches it so its shadow
        // returns the one address for any lookup.
        Field geocoder = LocationFragment.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St");
        address.setLocality("Dallas");
        address.setAdminArea("TX");
        shadowOf((Geocoder) geocoder.get(fragment)).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.78);
        fix.setLongitude(-96.8);
        fix.setAccuracy(5);
        fix.setSpeed(10);
        fix.setAltitude(150);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Waits until a GPS listener is registered; simulateLocation delivers only to registered
        // listeners.
        TestSession.idleUntil(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        gps.simulateLocation(fix);
        TestSession.idleUntil(() -> text(activity, ViewIds.target_label_gps_status).equals("PositionFound"));
        // Coordinates are shown with six decimals, so 32.78 becomes 32.780000.
        assertEquals("32.780000", text(activity, ViewIds.target_label_latitude));
        assertEquals("-96.800000", text(activity, ViewIds.target_label_longitude));
        assertEquals("5 m", text(activity, ViewIds.target_label_accuracy));
        // 10 m/s is about 22.37 mph, which the screen shows as 22 mph.
        assertEquals("22 mph", text(activity, ViewIds.target_label_speed));
        assertEquals("150 m", text(activity, ViewIds.target_label_altitude));
        // Only the start is fixed, since the text after the locality depends on how the address is
        // formatted.
        assertTrue(text(activity, ViewIds.target_label_address).startsWith("1 Main St, Dallas, "));

        // Leaving the screen ends the override.
        screen.pause();
        // The default is true, so a start without the extra would fail this check.
        assertFalse(nextOverride().getBooleanExtra("overrideTrackingServiceOn", true));
    }
}

package com.solnonia.vtlib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.tracking.FixListener;
import com.solnonia.vtlib.tracking.LocationResult;
import com.solnonia.vtlib.tracking.PositionFix;
import com.solnonia.vtlib.tracking.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VtServiceTest {

    @Test
    public void serviceStartedAtLoginReportsFixesAsFacts() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the battery broadcast is always there, and the user grants location.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        TestSession.loginDriver();
        StubServer server = StubServer.start();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VtService.class.getName(), started.getComponent().getClassName());
        VtService service = Robolectric.buildService(VtService.class, started).create().startCommand(0, 1).get();

        List<PositionFix> fixes = new ArrayList<>();
        FixListener screen = fixes::add;
        TrackingService.addFixListener(screen);

        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        TestSession.idleUntil(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.7767);
        fix.setLongitude(-96.797);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        gps.simulateLocation(fix);

        TestSession.idleUntil(() -> !server.records("api_facts").isEmpty());
        String fact = server.records("api_facts").get(0);
        assertTrue(fact, fact.contains("POINT (-96.797") && fact.contains(" 32.7767"));
        assertTrue(fact, fact.contains("\"batteryLevel\":\"0.8\""));
        assertEquals(LocationResult.PositionFound, fixes.get(fixes.size() - 1).getStatus());
        // The stay-awake setting is off, so the battery level alone holds no wake lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock == null || !lock.isHeld());

        TrackingService.removeFixListener(screen);
        service.onDestroy();
    }
}

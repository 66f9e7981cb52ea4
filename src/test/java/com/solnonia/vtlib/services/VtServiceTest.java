/*
 * Covers VtService in two cases. In the first, a logged-in driver has an accelerometer and
 * acceleration reporting turned on. An acceleration event and a position fix are fed in, and the
 * test waits until the stub server has both a fact and a driver status. It then checks their
 * contents, the last fix a listener saw, and that no wake lock is held. In the second, fine
 * location is denied: the service must start the no-permission dialog activity, and the dialog's
 * positive button must finish it.
 */
package com.solnonia.vtlib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.dialogs.NoLocationPermissionActivityDialog;
import com.solnonia.vtlib.tracking.FixListener;
import com.solnonia.vtlib.tracking.LocationResult;
import com.solnonia.vtlib.tracking.PositionFix;
import com.solnonia.vtlib.tracking.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VtServiceTest {

    @Test
    public void serviceStartedAtLoginReportsFixesAsFacts() {
        // The tablet has an accelerometer and the driver reports its data. The session checks
        // that the login started the background service, then runs it.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor must be registered before the session starts so the service can find it.
        shadowOf(sensors).addSensor(accelerometer);
        // The extra preference step turns on acceleration data for this driver.
        ServiceSession session = ServiceSession.start(false, prefs -> prefs.setIncludeAccelerationData(true));
        StubServer server = StubServer.start();
        List<PositionFix> fixes = new ArrayList<>();
        FixListener screen = fixes::add;
        // The listener is added before the fix so it records it, and removed before stopping so it
        // does not outlive the test.
        TrackingService.addFixListener(screen);

        // A jolt from rest: 2 g once the gravity filter takes its share.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 24.517f}).build());
        session.fix(32.7767, -96.797);

        TestSession.idleUntil(() -> !server.records("api_facts").isEmpty()
                && !server.records("api_driver_status").isEmpty());
        String fact = server.records("api_facts").get(0);
        // The fact carries the point as longitude then latitude.
        assertTrue(fact, fact.contains("POINT (-96.797") && fact.contains(" 32.7767"));
        assertTrue(fact, fact.contains("\"batteryLevel\":\"0.8\"") && fact.contains("\"maxG\":\" 2.00\""));
        assertEquals(LocationResult.PositionFound, fixes.get(fixes.size() - 1).getStatus());
        // The driver status is sent for the logged-in driver's user id.
        assertTrue(server.records("api_driver_status").get(0).contains("\"userId\":1001"));
        // The stay-awake setting is off, so the battery level alone holds no wake lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Passes both when no wake lock was ever made and when the latest one is released.
        assertTrue(lock == null || !lock.isHeld());

        TrackingService.removeFixListener(screen);
        session.stop();
    }

    @Test
    public void serviceWithoutLocationPermissionTellsTheDriver() {
        TestSession.loginDriver();
        Application app = RuntimeEnvironment.getApplication();
        // Denied before the service is created, so its first check finds no permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A sticky broadcast is handed to any receiver registered later, so the service created
        // next gets a battery intent at once.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        // Builds the service from the intent the login itself started.
        ServiceController<VtService> service = Robolectric.buildService(VtService.class,
                shadowOf(app).getNextStartedService()).create();
        TestSession.idle();

        Activity notice = TestSession.start(ServiceSession.find(ServiceSession.startedActivities(),
                NoLocationPermissionActivityDialog.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Location permission was turned off"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        assertTrue(notice.isFinishing());
        // Destroys the service that create() started, ending the test.
        service.destroy();
    }
}

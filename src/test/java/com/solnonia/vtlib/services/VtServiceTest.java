package com.solnonia.vtlib.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.tracking.FixListener;
import com.solnonia.vtlib.tracking.LocationResult;
import com.solnonia.vtlib.tracking.PositionFix;
import com.solnonia.vtlib.tracking.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VtServiceTest {

    @Test
    public void serviceStartedAtLoginReportsFixesAsFacts() {
        // The session checks that the login started the background service, then runs it.
        ServiceSession session = ServiceSession.start(false);
        StubServer server = StubServer.start();
        List<PositionFix> fixes = new ArrayList<>();
        FixListener screen = fixes::add;
        TrackingService.addFixListener(screen);

        session.fix(32.7767, -96.797);

        TestSession.idleUntil(() -> !server.records("api_facts").isEmpty()
                && !server.records("api_driver_status").isEmpty());
        String fact = server.records("api_facts").get(0);
        assertTrue(fact, fact.contains("POINT (-96.797") && fact.contains(" 32.7767"));
        assertTrue(fact, fact.contains("\"batteryLevel\":\"0.8\""));
        assertEquals(LocationResult.PositionFound, fixes.get(fixes.size() - 1).getStatus());
        assertTrue(server.records("api_driver_status").get(0).contains("\"userId\":1001"));
        // The stay-awake setting is off, so the battery level alone holds no wake lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock == null || !lock.isHeld());

        TrackingService.removeFixListener(screen);
        session.stop();
    }
}

/*
 * Follows duty records through the event layer while the simulated adapter service runs. The steps
 * are a power-on logged before any GPS fix, a break logged after a fix, the same break with stale
 * odometer data, and deletion of a diagnostic's record. Each step reads records back from
 * DriverHistoryProvider and open entries from EldMalfunctionProvider for the vehicle's asset, so
 * both tables are checked together.
 */
package com.solnonia.vtlib.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.positioning.PositioningService;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DutyEventTest {

    @Test
    public void dutyRecordsCarryPositionVehicleDataAndIndicators() {
        ServiceSession session = ServiceSession.start(true);
        IVtAccount account = session.account;
        long userId = account.getUserPrefs().getUserId();
        DriverHistoryProvider provider = new DriverHistoryProvider(session.app);

        // The adapter's power-on came before any GPS fix: the record raised a missing-data
        // diagnostic and carries its indicator.
        IDriverHistory powerOn = null;
        IDriverHistory diagnostic = null;
        // Scans all of the user's records; if a type occurs more than once, the last one seen is
        // kept.
        for (IDriverHistory h : provider.findAllForUser(userId)) {
            if (h.getEventType() == EventType.PowerOn) {
                powerOn = h;
            } else if (h.getEventType() == EventType.DiagMissing) {
                diagnostic = h;
            }
        }
        assertTrue(powerOn.isDiagnosticIndicator());
        EldMalfunctionProvider malfunctions = new EldMalfunctionProvider(session.app);
        Long assetId = AppPreferences.getVehicleAssetId(session.app);
        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.DiagMissing));

        session.fix(32.7767, -96.797);
        // Waits until the positioning service has taken up the fix, because the break must be
        // stamped with it.
        TestSession.idleUntil(() -> PositioningService.buildPosition(account.getUserPrefs()).getLatitude() == 32.7767);
        // The latest adapter data, reused below both to compare the odometer and, later, to age
        // its timestamp.
        VbusData data = VbusMonitor.getLatestData();

        // As DriverHosTileFragment records a break the driver starts.
        IDriverHistory breakTime = new BreakEvent(account, data).createHistory();

        // createHistory stores the record; reading it back by UUID checks what was saved, not the
        // object in memory.
        IDriverHistory stored = provider.findByUuid(userId, breakTime.getUuid());
        assertEquals(EventType.OffDuty, stored.getEventType());
        assertEquals("Break Time", stored.getNote());
        // Coordinates must match the fix to within 1e-9 degrees.
        assertEquals(32.7767, stored.getLatitude(), 1e-9);
        assertEquals(-96.797, stored.getLongitude(), 1e-9);
        assertEquals(data.getOdometerKm(), stored.getOdometerKm(), 1e-9);
        assertEquals("Simulated", stored.getVin());

        // An adapter whose odometer reading is ten seconds old: the engine data is out of sync,
        // a data diagnostic, not a malfunction.
        data.setOdometerKmTimestamp(DateTime.now().minusSeconds(10));
        // With the odometer timestamp 10 seconds behind now, the record opens a DiagSync entry but
        // does not set its own malfunction indicator.
        IDriverHistory late = new BreakEvent(account, data).createHistory();
        stored = provider.findByUuid(userId, late.getUuid());
        assertTrue(malfunctions.hasOpenOfType(assetId, EventType.DiagSync));
        assertFalse(stored.isMalfunctionIndicator());

        // Deleting the diagnostic's record on the log screen removes the diagnostic with it.
        new DriverHistoryEditor(account).deleteHistoryById(diagnostic.getId());
        // Deleting by the id found in the first scan closes the DiagMissing entry for the asset.
        assertFalse(malfunctions.hasOpenOfType(assetId, EventType.DiagMissing));
        // Ends the service session started at the top of the test.
        session.stop();
    }
}

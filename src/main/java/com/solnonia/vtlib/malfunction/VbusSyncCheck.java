/*
 * Compares the update times of four VBUS readings (engine RPM, total engine hours, odometer and
 * speed) against a sync time. When any lags by more than five seconds, the earliest stale reading
 * is looked up by asset, type and start time, and a SyncWithEngineFail malfunction is inserted or
 * has its end moved to the sync time. runCheck then also logs DiagSync.
 */
package com.solnonia.vtlib.malfunction;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Creates <code>SyncWithEngineFail</code> malfunctions when any of the VBUS sensors
 * fails to update within a certain time threshold.
 */
public class VbusSyncCheck extends MalfunctionCheck {
    /**
     * Read by VbusReading.isStale for every reading.
     */
    static Duration staleThreshold = Duration.standardSeconds(5);
    private List<VbusReading> readings;
    private VbusData vbusData;
    private EldMalfunctionProvider malfunctionProvider;
    private DateTime syncTime;
    private Long assetId;

    public VbusSyncCheck(IVtAccount account, VbusData vbusData, DateTime syncTime) {
        super(account, EventType.DiagSync);
        readings = new ArrayList<>();
        this.vbusData = vbusData;
        this.syncTime = syncTime;
        malfunctionProvider = new EldMalfunctionProvider(getContext());
        assetId = AppPreferences.getVehicleAssetId(getContext());

        readings.add(new VbusReading(vbusData.getEngineRpmTimestamp(), syncTime, "VBUS_ENG_RPM"));
        readings.add(new VbusReading(vbusData.getEngTotalHoursTimestamp(), syncTime, "VBUS_ENG_TOTAL_HOURS"));
        readings.add(new VbusReading(vbusData.getOdometerKmTimestamp(), syncTime, "VBUS_ODOMETER_KM"));
        readings.add(new VbusReading(vbusData.getVehicleSpeedKphTimestamp(), syncTime, "VBUS_VEHICLE_SPEED_KPH"));
    }

    @Override
    protected boolean isTriggered() {
        VbusReading firstStale = null;
        for (VbusReading reading : readings) {
            // Keeps the stale reading with the earliest start; e.g. RPM last updated 12 s before
            // sync and speed 8 s before are both stale, so RPM's time becomes the begin.
            if (reading.isStale() && (firstStale == null || reading.getStartTime().isBefore(firstStale.getStartTime()))) {
                firstStale = reading;
            }
        }
        if (firstStale == null) {
            return false;
        } else {
            EldMalfunction malfunction = malfunctionProvider.findByAssetTypeTime(assetId, EventType.SyncWithEngineFail, firstStale.getStartTime());
            if (malfunction == null) {
                // Create a new malfunction
                createMalfunction(firstStale);
            } else {
                // Extend the existing malfunction
                extendMalfunction(malfunction);
            }
            // Both paths return true, so runCheck records a DiagSync event each time any reading
            // is stale.
            return true;
        }
    }

    private void createMalfunction(VbusReading firstStale) {
        EldMalfunction.Builder builder = new EldMalfunction.Builder();
        builder.assetId(assetId)
                .beginTimestamp(firstStale.getStartTime())
                .endTimestamp(syncTime)
                .eventType(EventType.SyncWithEngineFail)
                .userId(getUserPrefs().getUserId());
        malfunctionProvider.insert2(builder.build());
    }

    private void extendMalfunction(EldMalfunction malfunction) {
        // Copies the found malfunction and changes only its end to this sync time, keeping its
        // begin.
        EldMalfunction.Builder builder = new EldMalfunction.Builder(malfunction);
        builder.endTimestamp(syncTime);
        malfunctionProvider.update2(builder.build());
    }
}

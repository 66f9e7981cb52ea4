/*
 * Runs a periodic position-malfunction check. It pauses location updates, measures the odometer
 * distance since the last fix, and stores the check's result on the service. It then restarts
 * updates, which posts this runnable again after postDelay.
 */
package com.solnonia.vtlib.positioning;

import com.solnonia.vtlib.malfunction.PositionMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

class MalfunctionCheckRunnable implements Runnable {

    final PositioningService owner;

    MalfunctionCheckRunnable(PositioningService owner) {
        this.owner = owner;
    }

    public void run() {
        owner.stopLocationUpdates();

        VbusData vbusData = VbusMonitor.getLatestData();

        // Without a vbus odometer reading, the previous malfunctionResult is kept.
        if (vbusData != null && vbusData.getOdometerKm() != null) {
            // Distance since the last fix, e.g. a base of 1000 and a reading of 1009 give 9 km.
            double distanceKm = vbusData.getOdometerKm() - owner.lastOdometerKm;
            PositionMalfunction positionMalfunction = new PositionMalfunction(
                    owner.getAccount(),
                    owner.distanceThresholdKm,
                    owner.malfunctionWindow,
                    distanceKm,
                    owner.lastLocationTime);
            owner.malfunctionResult = positionMalfunction.runCheck();
        }

        owner.startLocationUpdates();
    }

}

/*
 * Forwards each vbus reading to the owning PositioningService's handleVbusData, which updates the
 * distance and reruns the position check. Connection changes are ignored.
 */
package com.solnonia.vtlib.positioning;

import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.vbus.service.VbusDataListener;

class VbusUpdateListener implements VbusDataListener {
    final PositioningService owner;

    VbusUpdateListener(PositioningService owner) {
        this.owner = owner;
    }

    @Override
    public void onVbusData(VbusData vbusData) {
        owner.handleVbusData(vbusData);
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
    }
}

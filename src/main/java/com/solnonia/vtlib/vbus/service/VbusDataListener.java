package com.solnonia.vtlib.vbus.service;

import com.solnonia.vtlib.model.impl.VbusData;

/**
 * Allows other classes to respond to new VbusData
 */
public interface VbusDataListener {

    /**
     * Called on the main thread with each processed sample.
     */
    public void onVbusData(VbusData vbusData);

    public void onConnectionChanged(boolean alive);
}

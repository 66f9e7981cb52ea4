/*
 * Delivers one VbusData sample to the processor's listeners, calling onVbusData on each in turn;
 * the processor posts it to the main looper, so listeners run there.
 */
package com.solnonia.vtlib.vbus.service;

import com.solnonia.vtlib.model.impl.VbusData;

class DataDispatchRunnable implements Runnable {
    final VbusDataProcessor processor;
    final VbusData data;

    DataDispatchRunnable(VbusDataProcessor processor, VbusData data) {
        this.processor = processor;
        this.data = data;
    }

    @Override
    public void run() {

        for (VbusDataListener listener : processor.listeners) {
            listener.onVbusData(data);
        }
    }
}

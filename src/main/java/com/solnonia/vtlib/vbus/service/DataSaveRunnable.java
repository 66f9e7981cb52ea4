/*
 * Repeating timed save: each run stores the processor's lastData if vbus data sync is enabled,
 * then reschedules itself one saveInterval later.
 */
package com.solnonia.vtlib.vbus.service;

import com.solnonia.vtlib.util.AccountProperties;

class DataSaveRunnable implements Runnable {
    final VbusDataProcessor processor;
    DataSaveRunnable(VbusDataProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        if (AccountProperties.isVbusDataSyncEnabled(processor.context)) {
            processor.saveData(processor.lastData, null);
        }

        processor.scheduleSave();
    }
}

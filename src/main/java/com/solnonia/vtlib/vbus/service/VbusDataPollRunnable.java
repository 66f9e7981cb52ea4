package com.solnonia.vtlib.vbus.service;

import android.util.Log;

import com.solnonia.vtlib.model.impl.VbusData;

import java.util.List;

import org.joda.time.Duration;

/**
 * One poll cycle: drain queued samples, wait up to 3 s for a live one, then schedule the next
 * cycle even after a timeout.
 */
class VbusDataPollRunnable implements Runnable {

    final VbusDataProcessor processor;

    VbusDataPollRunnable(VbusDataProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {

        // Handle queued data
        List<VbusData> queued = processor.dataSource.getDataList();
        processor.processQueued(queued);

        Log.v(VbusDataProcessor.TAG, "vbusDataRunnable.getVbusData");

        Duration timeout = Duration.standardSeconds(3);
        // The call may return null (no data within the timeout); lastData then stays null until
        // the next sample, and saveData skips a null lastData.
        processor.lastData = processor.dataSource.getData(timeout);

        if (processor.lastData != null) {
            processor.processData(processor.lastData);
        }

        processor.schedulePoll();
    }
}

package com.solnonia.vtlib.vbus.service;

import android.util.Log;

import com.solnonia.vtlib.event.InterEvent;

import org.joda.time.DateTime;

/**
 * Runs on timerHandler. While the log is in Driving it records an intermediate event with the
 * latest sample and reschedules itself; otherwise it stops until startIntermediateTimer is called
 * again.
 */
class IntermediateEventRunnable implements Runnable {
    final VbusDataProcessor processor;

    IntermediateEventRunnable(VbusDataProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void run() {
        Log.i(VbusDataProcessor.TAG, "intermediateEventRunnable: " + DateTime.now().toString("hh:mm:ss"));

        if (processor.isDriving()) {
            // The latest sample handed to listeners: lastData is null while the device is
            // disconnected, and the record still falls due then.
            new InterEvent(processor.account, VbusMonitor.getLatestData()).createHistory();
            processor.startIntermediateTimer();
        }
    }
}

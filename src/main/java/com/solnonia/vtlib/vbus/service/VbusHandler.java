/*
 * Builds the data pipeline for an adapter type on the monitor's HandlerThread. Each message's what
 * is a VbusAdapterType ordinal. Supported types get their VbusManager wrapped in a new
 * VbusDataProcessor stored in monitor.processor, and every message then registers the monitor so
 * it tracks latestData. stop undoes the registration and stops the current processor.
 */
package com.solnonia.vtlib.vbus.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solnonia.vtlib.vbus.manager.CalAmpBluetoothManager;
import com.solnonia.vtlib.vbus.manager.DigiWvaManager;
import com.solnonia.vtlib.vbus.manager.GeometrisVbusManager;
import com.solnonia.vtlib.vbus.manager.SimulatorVbusManager;

/**
 * Initializes new VbusManagers when the Adapter type changes
 */
final class VbusHandler extends Handler {

    final VbusMonitor monitor;
    private boolean stopped;

    public VbusHandler(VbusMonitor monitor, Looper looper) {
        super(looper);
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // what must be an ordinal, as SettingsChangeListener and VbusMonitor.start send; any other
        // value throws ArrayIndexOutOfBoundsException.
        VbusAdapterType type = VbusAdapterType.values()[msg.what];

        switch (type) {

            case CalAmpLmu4225:
            case FOX3:
            case MitavikA317:
            case VIACONT:
            case ELM327:
            case BAFXProducts:
            case VgateScan:
                // No manager for these adapters
                break;

            case Geometris:

                GeometrisVbusManager geo = new GeometrisVbusManager(monitor.account);
                monitor.processor = new VbusDataProcessor(monitor.account, monitor.thread, monitor.listeners, VbusMonitor.POLL_INTERVAL, 1, geo);
                break;

            case SIMULATOR:

                SimulatorVbusManager sim = new SimulatorVbusManager(monitor.account);
                monitor.processor = new VbusDataProcessor(monitor.account, monitor.thread, monitor.listeners, VbusMonitor.POLL_INTERVAL, 1, sim);
                break;

            case DigiWVA: {
                DigiWvaManager wva = new DigiWvaManager(monitor.account);
                // DigiWVA polls once per replayWindow and needs two consecutive agreeing readings,
                // where the other adapters poll each second and need one.
                monitor.processor = new VbusDataProcessor(monitor.account, monitor.thread, monitor.listeners, DigiWvaManager.replayWindow, 2, wva);
                break;
            }
            case CalAmpLmu4230BT: {
                CalAmpBluetoothManager manager = new CalAmpBluetoothManager(monitor.account);
                monitor.processor = new VbusDataProcessor(monitor.account, monitor.thread, monitor.listeners, VbusMonitor.POLL_INTERVAL, 1, manager);
                break;
            }
            default:
                Log.e(VbusMonitor.TAG, "Not Reached");
                break;
        }

        // listeners is a set, so a repeat add for the same monitor changes nothing.
        monitor.addListener(monitor);

    }

    public void stop() {
        stopped = true;
        monitor.removeListener(monitor);

        if (monitor.processor != null) {
            monitor.processor.stop();
        }
    }
}

/*
 * Turns BLE connection-state messages into manager actions: for what == 2 it starts a fresh frame
 * assembly, subscribes to OBD measurement notifications and reports the connection; for what == 4
 * it drops the link, reports the loss only if the manager still counted as connected, and
 * schedules a reconnect unless the manager is disposed.
 */
package com.solnonia.vtlib.vbus.manager;

import android.os.Handler;
import android.os.Message;

import com.solnonia.vtlib.vbus.geometris.btsmartlibrary.GeometrisGattAttribute;

import java.lang.ref.WeakReference;

/**
 * Handles BluetoothLE connecting and disconnecting
 */
class ConnectionHandler extends Handler {
    /**
     * Weak, so queued messages do not keep the manager alive; once it has been collected, every
     * message is ignored.
     */
    private final WeakReference<GeometrisVbusManager> managerRef;

    ConnectionHandler(GeometrisVbusManager manager) {
        managerRef = new WeakReference<>(manager);
    }

    @Override
    public void handleMessage(Message msg) {
        GeometrisVbusManager manager = managerRef.get();
        if (manager != null) {
            switch (msg.what) {
                case 2:
                    // connected
                    manager.resetFrameAssembler();
                    // Must come after the assembler reset, because notifications feed
                    // handleObdData, which uses frameAssembler, and that field is null until the
                    // first reset.
                    manager.bleClient.enqueueCharacteristicNotification(2, GeometrisGattAttribute
                            .OBD_SERVICE.getUuid(), GeometrisGattAttribute.OBD_MEASUREMENT.getUuid(), manager.notificationHandler, new byte[]{0x01});
                    manager.onConnected("Connected");
                    break;
                case 4:
                    // disconnected
                    manager.bleClient.disconnect();
                    manager.resetFrameAssembler();
                    if (manager.isConnected()) {
                        manager.onDisconnected("Disconnected");
                    }
                    if (!manager.disposed) {
                        // Posted on manager.handler, which disconnect() clears, so a retry still
                        // pending when the manager is disposed never runs.
                        manager.handler.postDelayed(new ReconnectTask(this, manager), GeometrisVbusManager.RETRY_DELAY.getMillis());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

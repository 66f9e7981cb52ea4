/*
 * Receives notification messages from the BLE client. For messages with what == 3, it forwards the
 * value bytes to the manager's handleObdData, but only when they come from the OBD measurement
 * characteristic of the OBD service. Other codes and other characteristics are dropped.
 */
package com.solnonia.vtlib.vbus.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.solnonia.vtlib.vbus.geometris.btsmartlibrary.GeometrisGattAttribute;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Handles characteristic notifications from the device
 */
class NotificationHandler extends Handler {
    /**
     * Weak, so a pending notification cannot keep a discarded manager alive; once the manager is
     * gone, every message is ignored.
     */
    private final WeakReference<GeometrisVbusManager> managerRef;

    NotificationHandler(GeometrisVbusManager manager) {
        managerRef = new WeakReference<>(manager);
    }

    @Override
    public void handleMessage(Message msg) {
        GeometrisVbusManager manager = managerRef.get();
        if (manager != null) {
            switch (msg.what) {
                case 5:
                    Bundle data = msg.getData();
                    int clientRequestId = data.getInt("CLIENTREQUESTID");
                    switch (clientRequestId) {
                        default:
                            break;
                    }
                    break;

                case 3:
                    data = msg.getData();
                    // Both SERVUUID and CHARUUID must be present as ParcelUuid values; if one is
                    // missing, the cast yields null and getUuid throws.
                    UUID serviceUUID = ((ParcelUuid) data.getParcelable("SERVUUID")).getUuid();
                    UUID characteristicUUID = ((ParcelUuid) data.getParcelable("CHARUUID")).getUuid();
                    if (serviceUUID.compareTo(GeometrisGattAttribute.OBD_SERVICE.getUuid()) == 0 && characteristicUUID
                            .compareTo(GeometrisGattAttribute.OBD_MEASUREMENT.getUuid()) == 0) {
                        manager.handleObdData(data.getByteArray("CVALUE"));
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

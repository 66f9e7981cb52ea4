package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

/**
 * Turns GATT results into messages for the manager's handlers and moves the operation queue on
 * after each finished operation. Message 2 reports the services ready, 4 the link lost, 3 a
 * characteristic notification (with "SERVUUID", "CHARUUID" and "CVALUE") and 5 a failed
 * operation (with "CLIENTREQUESTID").
 */
@TargetApi(18)
class GattManagerCallback extends BluetoothGattCallback {

    final GattOperationManager manager;
    /**
     * Receivers of notifications, registered when a notification operation switches them on.
     */
    private final HandlerRegistry handlerRegistry = new HandlerRegistry();

    GattManagerCallback(GattOperationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The link is usable only once the services are known.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            sendToCallback(4);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Without services nothing can be subscribed, so a failed discovery counts as a lost link.
        sendToCallback(status == BluetoothGatt.GATT_SUCCESS ? 2 : 4);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        synchronized (manager.operationLock) {
            GattOperation operation = manager.currentOperation;

            if (status != BluetoothGatt.GATT_SUCCESS) {
                failCurrentOperation();
            } else if (operation != null && operation.type == GattOperationType.CHARACTERISTIC_NOTIFICATION
                    && DescriptorType.CCC.uuid.equals(descriptor.getUuid())) {
                // The operation's first value byte says whether notifications go on (1) or off.
                boolean enable = operation.value != null && operation.value.length > 0 && operation.value[0] == 1;

                if (enable) {
                    handlerRegistry.register(operation.serviceUuid, operation.characteristicUuid, operation.handler);
                } else {
                    handlerRegistry.unregister(operation.serviceUuid, operation.characteristicUuid);
                }

                // The descriptor write's result moves the queue on; without a write nothing would.
                if (!manager.setNotificationEnabled(enable, manager.currentCharacteristic)) {
                    failCurrentOperation();
                }
            } else {
                manager.processNextOperation();
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        finishCurrentOperation(status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        finishCurrentOperation(status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        finishCurrentOperation(status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Handler handler = handlerRegistry.getHandler(characteristic.getService().getUuid(), characteristic.getUuid());

        // Notifications nobody subscribed to are dropped.
        if (handler != null) {
            Bundle data = new Bundle();
            data.putParcelable("SERVUUID", new ParcelUuid(characteristic.getService().getUuid()));
            data.putParcelable("CHARUUID", new ParcelUuid(characteristic.getUuid()));
            data.putByteArray("CVALUE", characteristic.getValue());

            Message message = Message.obtain(handler, 3);
            message.setData(data);
            message.sendToTarget();
        }
    }

    private void finishCurrentOperation(int status) {
        synchronized (manager.operationLock) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failCurrentOperation();
            } else {
                manager.processNextOperation();
            }
        }
    }

    /**
     * Reports the current operation as failed to its handler and starts the next one.
     */
    private void failCurrentOperation() {
        GattOperation operation = manager.currentOperation;
        if (operation != null) {
            manager.sendMessageWithRequestId(operation.handler, operation.requestId, 5);
        }
        manager.processNextOperation();
    }

    private void sendToCallback(int messageType) {
        if (manager.callbackHandler != null) {
            Message.obtain(manager.callbackHandler, messageType).sendToTarget();
        }
    }
}

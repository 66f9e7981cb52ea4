/*
 * Runs Bluetooth LE GATT requests one at a time on a single connection. connect opens the link and
 * stores the handler. enqueueCharacteristicNotification starts a request at once when
 * currentOperation is null, and otherwise appends it to a FIFO queue. Each execute method records
 * the request as currentOperation, looks up its service and characteristic, then starts the
 * platform call; on any lookup or start failure it posts message type 5 with the request id and
 * moves on to the next queued request. A request that starts stays current until
 * processNextOperation is called again.
 */
package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

@TargetApi(18)
public class GattOperationManager {

    /**
     * Null until connect and again after disconnect; the execute methods dereference it, so
     * requests may only run while connected.
     */
    BluetoothGatt gatt;
    /**
     * Set to the characteristic whose CCC descriptor read was last started by
     * executeCharacteristicNotification.
     */
    BluetoothGattCharacteristic currentCharacteristic;
    /**
     * Handler given to connect, kept apart from the per-request handlers carried by each
     * GattOperation.
     */
    Handler callbackHandler;
    /**
     * Non-null while a request is in progress; the enqueue method treats null as the signal to run
     * immediately instead of queueing.
     */
    GattOperation currentOperation;

    OperationLock operationLock = new OperationLock();

    /**
     * Built with a reference to this manager, so GATT events can reach its package-visible fields
     * and methods.
     */
    private BluetoothGattCallback gattCallback = new GattManagerCallback(this);

    private Context context;
    /**
     * Waiting requests in arrival order; remove takes from the head.
     */
    private final Queue<GattOperation> operationQueue = new LinkedList<GattOperation>();

    public GattOperationManager(Context context){
        this.context = context;
    }

    public void connect(BluetoothDevice device, Handler handler){
        callbackHandler = handler;
        // With autoConnect false this is a direct connection attempt; connection results arrive
        // through gattCallback, not through the returned object.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    public void disconnect(){
        if (gatt != null){
            // close releases the client, and clearing gatt lets a later connect start fresh.
            gatt.close();
            gatt = null;
        }
    }

    public void enqueueCharacteristicNotification(int requestId, UUID serviceUUID, UUID charUUID, Handler callback, byte[] value){
        if (currentOperation == null) {
            // Nothing is running: start executing directly
            executeCharacteristicNotification(requestId, serviceUUID, charUUID, callback, value);
        } else {
            // Add to queue
            operationQueue.add(new GattOperation(GattOperationType.CHARACTERISTIC_NOTIFICATION, requestId, serviceUUID, charUUID, null, callback, value));
        }
    }

    /**
     * Posts a bare message with no data; nothing is sent when the handler is null.
     */
    private void sendMessage(Handler callback, int messageType){
        if (callback != null) {
            Message m = Message.obtain(callback,messageType);
            m.sendToTarget();
        }
    }

    /**
     * Puts requestId in a Bundle under CLIENTREQUESTID so the receiver can match a result to its
     * request; a null handler means no reply.
     */
    final void sendMessageWithRequestId(Handler callback, int requestId, int messageType){
        if (callback != null) {
            Bundle b = new Bundle();
            Message m = Message.obtain(callback,messageType);
            b.putInt("CLIENTREQUESTID", requestId);
            m.setData(b);
            m.sendToTarget();
        }

    }

    /**
     * Advances the queue by one. It is called on every failure path below and is package-visible,
     * so other classes in this package can advance it too; with an empty queue it clears
     * currentOperation so the next enqueue runs at once.
     */
    final void processNextOperation(){

        if (operationQueue.isEmpty()) {
            currentOperation = null;
            return;
        }

        // Each dequeued request is re-dispatched through the same execute method a direct call
        // would use, so queued and immediate requests behave alike.
        GattOperation operation = operationQueue.remove();
        switch (operation.type) {
            case CHARACTERISTIC_NOTIFICATION:
                executeCharacteristicNotification(operation.requestId, operation.serviceUuid, operation.characteristicUuid, operation.handler, operation.value);
                break;
            case READ_CHARACTERISTIC:
                executeReadCharacteristic(operation.requestId, operation.serviceUuid, operation.characteristicUuid, operation.handler);
                break;
            case READ_DESCRIPTOR:
                executeReadDescriptor(operation.requestId, operation.serviceUuid, operation.characteristicUuid, operation.descriptorUuid, operation.handler);
                break;
            case WRITE_CHARACTERISTIC:
                executeWriteCharacteristic(operation.requestId, operation.serviceUuid, operation.characteristicUuid, operation.handler, operation.value);
            default:
                break;
        }
    }

    private void executeCharacteristicNotification(int requestId, UUID serviceUUID, UUID charUUID, Handler callback, byte[] value){
        // Recorded before the lookup so failure messages can take the request id from it and so
        // enqueue sees work in progress.
        currentOperation = new GattOperation(GattOperationType.CHARACTERISTIC_NOTIFICATION, requestId, serviceUUID, charUUID, null, callback, value);
        BluetoothGattService service = gatt.getService(currentOperation.serviceUuid);
        // Example: an unknown service UUID gives a null service, so the handler gets message 5
        // with this request id and the next queued request starts; consecutive failures chain as
        // nested calls, one per failed request.
        if (service == null || service.getCharacteristic(charUUID) == null) {
            sendMessageWithRequestId(callback, currentOperation.requestId, 5);
            processNextOperation();
            return;
        }
        if (service != null) {
            currentCharacteristic = service.getCharacteristic(charUUID);
            if (currentCharacteristic != null) {
                // success becomes false when the characteristic has no CCC descriptor or the read
                // of that descriptor could not be started.
                boolean success = true;

                // Get this descriptor.
                BluetoothGattDescriptor descriptor = currentCharacteristic.getDescriptor(DescriptorType.CCC.uuid);

                // Read the client configuration descriptor.
                if (descriptor == null || !gatt.readDescriptor(descriptor)) {
                    success = false;
                }
                if (!success) {  // Something happened, send message and process next operation.
                    sendMessageWithRequestId(callback, currentOperation.requestId, 5);
                    processNextOperation();
                }
            }
        }
    }

    private void executeReadCharacteristic(int requestId, UUID serviceUUID, UUID charUUID, Handler callback){

        // A read carries no payload, so the constructor without a value is used.
        currentOperation = new GattOperation(GattOperationType.READ_CHARACTERISTIC, requestId, serviceUUID, charUUID, null, callback);

        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null || service.getCharacteristic(charUUID) == null) {
            sendMessageWithRequestId(callback, currentOperation.requestId, 5);
            processNextOperation();
            return;
        }
        if (service != null) {
            BluetoothGattCharacteristic chara = service.getCharacteristic(charUUID);
            if (chara != null) {
                // Read the value.
                if (!gatt.readCharacteristic(chara)) {
                    // unable to read the value, send message and process next operation.
                    sendMessageWithRequestId(callback, currentOperation.requestId, 5);
                    processNextOperation();
                }
            }
        }
    }

    private void executeReadDescriptor(int requestId, UUID serviceUUID, UUID charUUID, UUID descUUID, Handler callback){

        currentOperation = new GattOperation(GattOperationType.READ_CHARACTERISTIC, requestId, serviceUUID, charUUID, descUUID, callback);

        // A missing service or characteristic fails the same way as in the other execute methods,
        // with message 5 and an immediate advance.
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null || service.getCharacteristic(charUUID) == null) {
            sendMessageWithRequestId(callback, currentOperation.requestId, 5);
            processNextOperation();
            return;
        }
        if (service != null) {
            BluetoothGattCharacteristic chara = service.getCharacteristic(charUUID);
            if (chara != null) {
                // Get this descriptor
                BluetoothGattDescriptor desc = chara.getDescriptor(descUUID);
                if (desc != null) {
                    // If this descriptor fails to read, send message and process next operation.
                    if (!gatt.readDescriptor(desc)) {
                        sendMessageWithRequestId(callback, currentOperation.requestId, 5);
                        processNextOperation();
                    }
                }
            }
        }
    }

    private void executeWriteCharacteristic(int requestId, UUID serviceUUID, UUID charUUID, Handler callback, byte[] value) {

        // The payload is kept on the operation as well as written below, so it travels with the
        // request's other details.
        currentOperation = new GattOperation(GattOperationType.WRITE_CHARACTERISTIC, requestId, serviceUUID, charUUID, null, callback, value);

        BluetoothGattService service = gatt.getService(currentOperation.serviceUuid);
        if (service == null || service.getCharacteristic(charUUID) == null) {
            sendMessageWithRequestId(callback, currentOperation.requestId, 5);
            processNextOperation();
            return;
        }
        if (service != null) {
            BluetoothGattCharacteristic chara = service.getCharacteristic(charUUID);
            if (chara != null) {

                // Set the value of this characteristic.
                chara.setValue(value);

                // Write it to the GATT Server (device).
                if (!gatt.writeCharacteristic(chara)) {
                    sendMessageWithRequestId(callback, currentOperation.requestId, 5);
                    processNextOperation();
                }
            }
        }
    }

    /**
     * Turns notifications on or off in two steps: the local Android subscription, then the
     * matching CCC descriptor value written to the device. It returns true only when both steps
     * start; a missing descriptor or any refused call gives false.
     */
    boolean setNotificationEnabled(boolean enabled, BluetoothGattCharacteristic characteristic) {
        if(gatt == null)
            throw new NullPointerException("GATT client not started.");
        boolean success = false;
        // If the local subscription is refused, the descriptor is left unwritten.
        if(gatt.setCharacteristicNotification(characteristic, enabled)) {

            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(DescriptorType.CCC.uuid);
            if(clientConfig != null) {
                if(enabled) {
                    clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                }
                // This only reports whether the write was queued; its completion arrives later
                // through the GATT callback.
                success = gatt.writeDescriptor(clientConfig);
            }
        }

        return success;

    }

}

/*
 * Holds one GATT request: its kind, the caller's request id, the service, characteristic and
 * descriptor UUIDs that locate the target, the handler to notify and an optional payload.
 * GattOperationManager builds these when a request has to wait, and unpacks them field by field
 * when it dequeues them.
 */
package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import android.os.Handler;

import java.util.UUID;

class GattOperation {
    public GattOperationType type;
    public int requestId;
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public UUID descriptorUuid;
    public Handler handler;
    public byte[] value;


    /**
     * This form is used for reads, so value stays null.
     */
    public GattOperation(GattOperationType type, int requestId, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, Handler handler){
        this.type = type;
        this.requestId = requestId;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.handler = handler;
        this.value = null;
    }

    public GattOperation(GattOperationType type, int requestId, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, Handler handler, byte[] value){
        this.type = type;
        this.requestId = requestId;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.descriptorUuid = descriptorUuid;
        this.handler = handler;
        this.value = value;
    }
}

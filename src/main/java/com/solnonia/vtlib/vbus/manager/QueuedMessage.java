/*
 * Holds a deferred payload together with its device id and manager, so SubscriptionListener can
 * park it in pendingValues.
 */
package com.solnonia.vtlib.vbus.manager;

import com.b.a.a.z;

class QueuedMessage {
    final DigiWvaManager manager;
    final String deviceId;
    final z payload;

    public QueuedMessage(DigiWvaManager manager, String deviceId, z payload) {
        this.manager = manager;
        this.deviceId = deviceId;
        this.payload = payload;
    }

}

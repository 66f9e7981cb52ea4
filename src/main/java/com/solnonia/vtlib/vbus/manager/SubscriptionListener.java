/*
 * Routes only events whose a() equals m.SUBSCRIPTION. A payload whose b() plus 16 seconds is
 * already before now goes onto the manager's pendingValues; any other payload goes straight to
 * onFieldValue with this listener's device id.
 */
package com.solnonia.vtlib.vbus.manager;

import android.util.Log;

import com.b.a.a.m;
import com.b.a.a.v;
import com.b.a.a.w;
import com.b.a.a.z;

class SubscriptionListener extends w {
    final DigiWvaManager manager;
    final String deviceId;

    SubscriptionListener(DigiWvaManager manager, String deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(v event) {
        z payload = event.c();
        if (event.a() == m.SUBSCRIPTION) {
            // values older than 16 seconds are queued instead of being handled in real time
            if (payload.b().plusSeconds(16).isBeforeNow()) {
                manager.pendingValues.add(new QueuedMessage(manager, deviceId, payload));
                Log.d(DigiWvaManager.logTag, "Will be Queued: " + deviceId + ": " + payload.a() + " , Time: " + payload.b());
                // Caps the backlog: when an add takes the size past 38000, one poll() removes an
                // entry, so after each queued add the size is back to 38000.
                if (manager.pendingValues.size() > 38000) {
                    manager.pendingValues.poll();
                }
            } else {
                Log.d(DigiWvaManager.logTag, "Realtime:" + deviceId + ": " + payload.a() + " , Time: " + payload.b());
                manager.onFieldValue(deviceId, payload);
            }
        }
    }
}

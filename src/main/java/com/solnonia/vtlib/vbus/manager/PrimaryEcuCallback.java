/*
 * Takes the first string of a non-empty result set as the manager's vin and subscribes to it; an
 * error is only logged, and an empty set changes nothing.
 */
package com.solnonia.vtlib.vbus.manager;

import android.util.Log;

import com.b.a.a.aa;

import java.util.Set;

class PrimaryEcuCallback extends aa<Set<String>> {
    final DigiWvaManager manager;

    PrimaryEcuCallback(DigiWvaManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(Throwable error, Set<String> set) {
        if (error != null) {
            Log.e(DigiWvaManager.logTag, "Error fetching ECUs", error);
        } else {
            if (set.size() > 0) {
                // When the set has several entries, its iteration order decides which one is used.
                manager.vin = set.iterator().next();
                manager.subscribeVin(manager.vin);
            }
        }
    }
}

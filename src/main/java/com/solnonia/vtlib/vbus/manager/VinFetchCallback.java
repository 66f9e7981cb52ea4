/*
 * On success, stores the fetched string as the manager's dataFilter and copies it into liveData's
 * VIN; on error, it only logs.
 */
package com.solnonia.vtlib.vbus.manager;

import android.util.Log;

import com.b.a.a.aa;

class VinFetchCallback extends aa<String> {
    final DigiWvaManager manager;

    VinFetchCallback(DigiWvaManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public void a(Throwable error, String vin) {
        if (error != null) {
            Log.e(DigiWvaManager.logTag, "Error fetching VIN", error);
        } else {
            manager.dataFilter = vin;
            Log.d(DigiWvaManager.logTag, "Retrieved VIN-->" + vin + "<--");

            // Holding dataLock keeps this write from interleaving with any other code that
            // synchronizes on the same lock.
            synchronized (manager.dataLock) {
                manager.liveData.setVin(manager.dataFilter);
            }
        }
    }
}

/*
 * Logs an error passed to the two-argument a() under DigiWvaManager's log tag; a null error does
 * nothing.
 */
package com.solnonia.vtlib.vbus.manager;

import android.util.Log;

import com.b.a.a.aa;

class FaultCodeAlarmCallback extends aa<Void> {
    final DigiWvaManager manager;

    FaultCodeAlarmCallback(DigiWvaManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(Throwable error, Void v) {
        if (error != null) {
            Log.e(DigiWvaManager.logTag, "Error setting up fault code alarm", error);
        }
    }
}

/*
 * Binds the debug activity to the vbus service. On connect it unwraps the local binder, stores the
 * service on the activity, registers the activity as a data listener and marks it bound. It then
 * hands the activity the monitor's latest data at once, so the screen fills before the next update
 * arrives.
 */
package com.solnonia.vtlib.vbus.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DebugServiceConnection implements ServiceConnection {
    final VbusServiceDebugActivity activity;

    DebugServiceConnection(VbusServiceDebugActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        VbusServiceBinder binder = (VbusServiceBinder) service;
        activity.service = binder.getService();
        activity.service.addListener(activity);
        activity.bound = true;

        activity.onVbusData(VbusMonitor.getLatestData());
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; the service reference and listener registration stay as they
        // were.
        activity.bound = false;
    }
}

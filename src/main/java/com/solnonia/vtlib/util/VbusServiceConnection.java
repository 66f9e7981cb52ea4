package com.solnonia.vtlib.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solnonia.vtlib.vbus.service.VbusServiceBinder;

/**
 * serviceBound is set only once connected, and onStop relies on it to decide whether to remove the
 * listener; the unbind follows the bind request instead.
 */
class VbusServiceConnection implements ServiceConnection {
    final VtActivity activity;
    VbusServiceConnection(VtActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires VbusService to return a VbusServiceBinder.
        VbusServiceBinder binder = (VbusServiceBinder) service;
        activity.vbusService = binder.getService();
        activity.vbusService.addListener(activity);
        activity.serviceBound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}

/*
 * Connects the positioning service to VbusService. On connect, it keeps the service, marks it
 * bound and registers vbusListener; on disconnect, it only clears bound, leaving unbindService to
 * the owner.
 */
package com.solnonia.vtlib.positioning;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solnonia.vtlib.vbus.service.VbusServiceBinder;

class VbusServiceConnection implements ServiceConnection {
    final PositioningService owner;

    VbusServiceConnection(PositioningService owner) {
        this.owner = owner;
    }

    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // The cast requires the binder to be a VbusServiceBinder; any other binder type throws
        // ClassCastException.
        VbusServiceBinder vbusServiceBinder = (VbusServiceBinder) service;
        owner.vbusService = vbusServiceBinder.getService();
        owner.bound = true;
        owner.vbusService.addListener(owner.vbusListener);
    }

    public void onServiceDisconnected(ComponentName arg0) {
        owner.bound = false;
    }
}

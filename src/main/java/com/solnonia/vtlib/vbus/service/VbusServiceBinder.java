/*
 * Local binder handed to bound clients, who cast it to reach the service instance directly, as the
 * debug connection does.
 */
package com.solnonia.vtlib.vbus.service;

import android.os.Binder;

public class VbusServiceBinder extends Binder {
    final VbusService service;

    public VbusServiceBinder(VbusService service) {
        this.service = service;
    }

    public VbusService getService() {
        return this.service;
    }
}

package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service for the Bluetooth Smart client; binding hands out a BtSmartBinder holding this
 * service.
 */
public class BtSmartService extends Service {

    private final IBinder binder = new BtSmartBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

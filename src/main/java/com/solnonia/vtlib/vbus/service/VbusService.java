/*
 * Android service that owns a VbusMonitor for its lifetime: onCreate starts it with the
 * background-service account, onDestroy stops it, and bound clients reach its listener
 * registration through the binder.
 */
package com.solnonia.vtlib.vbus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.app.AccountSessionManager;

public class VbusService extends Service {

    private static final String TAG = VbusService.class.getSimpleName();

    private VbusServiceBinder binder = new VbusServiceBinder(this);
    private VbusMonitor monitor;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IVtAccount account = AccountSessionManager.getInstance(this).getBackgroundServiceAccount();

        monitor = new VbusMonitor(this, account);
        monitor.start();
    }

    @Override
    public void onDestroy() {
        monitor.stop();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after killing it; the intent itself
        // is not used.
        return Service.START_STICKY;
    }

    public void addListener(VbusDataListener listener){

        monitor.addListener(listener);
    }

    public void removeListener(VbusDataListener listener){

        monitor.removeListener(listener);
    }


}

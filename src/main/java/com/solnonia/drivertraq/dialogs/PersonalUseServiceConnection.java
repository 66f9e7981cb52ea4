/*
 * Links a PersonalUseWarningActivityDialog to the vbus service. On connect it takes the service
 * from the binder, stores it on the dialog, registers the dialog as a listener and sets the
 * dialog's bound flag. A disconnect changes nothing, so those fields stay set.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.solnonia.vtlib.vbus.service.VbusServiceBinder;

class PersonalUseServiceConnection implements ServiceConnection {

    final PersonalUseWarningActivityDialog dialog;

    PersonalUseServiceConnection( PersonalUseWarningActivityDialog dialog ) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected( ComponentName className, IBinder service ) {
        // The cast expects a VbusServiceBinder; any other binder throws ClassCastException.
        VbusServiceBinder binder = (VbusServiceBinder) service;
        this.dialog.vbusService = binder.getService();
        this.dialog.vbusService.addListener(this.dialog);
        this.dialog.bound = true;
    }

    @Override
    public void onServiceDisconnected( ComponentName name ) {
    }
}

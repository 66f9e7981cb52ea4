/*
 * Runs as an activity whose only content is a non-cancellable yes/no warning about personal use.
 * onStart shows the dialog and, when a vbus device is enabled, binds to VbusService. onStop
 * dismisses the dialog, drops the listener registration and releases the binding. Choosing No, or
 * onConnectionChanged reporting a connection, records a ClearPersonalUseEvent history entry and
 * finishes the activity. Choosing Yes only finishes it.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.event.ClearPersonalUseEvent;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.vbus.service.VbusDataListener;
import com.solnonia.vtlib.vbus.service.VbusMonitor;
import com.solnonia.vtlib.vbus.service.VbusService;

import org.joda.time.DateTime;

/**
 * {@link PersonalUseWarningActivityDialog} displays a personal use warning dialog and turns off
 * PC mode when the user declines or when the vbus connection is established.
 */
public class PersonalUseWarningActivityDialog extends AppCompatActivity implements DialogInterface.OnClickListener,
        VbusDataListener {

    /**
     * bound tells onStop whether this activity must be removed from vbusService's listeners.
     */
    VbusService vbusService;
    boolean bound;
    private Dialog warningDialog;
    private IVtAccount account;

    private ServiceConnection serviceConnection = new PersonalUseServiceConnection(this);
    private boolean bindRequested;

    @Override
    protected void onStart() {
        super.onStart();
        account = AccountSessionManager.getInstance(this).getActiveAccount();
        // The shown flag for the active account is reset each time the activity starts.
        AppPreferences.setPersonalUseWarningDialogShown(account, false);
        // Back presses and outside touches cannot close this dialog, so it ends only through a
        // button, onStop or a connection event.
        warningDialog = new AlertDialog.Builder(this)
                .setTitle(getString(ResourceIds.pc_warning_dialog_title))
                .setMessage(getString(ResourceIds.pc_warning_dialog_message))
                .setPositiveButton(getResources().getString(ResourceIds.dialog_yes), this)
                .setNegativeButton(getResources().getString(ResourceIds.dialog_no), this)
                .setCancelable(false)
                .create();
        warningDialog.setCanceledOnTouchOutside(false);
        warningDialog.show();

        boolean bleneededgpsdisabled = AppPreferences.isVbusDeviceEnabled(this);
        if (bleneededgpsdisabled) {
            Intent bindIntent = new Intent(this, VbusService.class);
            // Flag 0 omits BIND_AUTO_CREATE, so this call does not start the service and the
            // connection is made only while it runs.
            bindRequested = bindService(bindIntent, serviceConnection, 0);
       }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // A new dialog is built on every onStart, so each stop dismisses the current one.
        warningDialog.dismiss();
        // unbindService throws for a connection that was never registered, hence the bindRequested check.
        if (bound) {
            vbusService.removeListener(this);
            bound = false;
        }
        if (bindRequested) {
            bindRequested = false;
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both buttons route here; only No clears personal use, and either choice finishes the
        // activity.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                new ClearPersonalUseEvent(account, VbusMonitor.getLatestData(), DateTime.now()).createHistory();
                break;
            default:
                break;
        }

        finish();
    }

    @Override
    public void onVbusData(VbusData vbusData) {
    }

    @Override
    public void onConnectionChanged(boolean connected){
        if (connected) {
            // A connection clears personal use the same way No does, using the latest vbus data
            // and the current time.
            new ClearPersonalUseEvent(account, VbusMonitor.getLatestData(), DateTime.now()).createHistory();
            finish();
        }
    }

}

/*
 * A list preference whose choices are the adapter's bonded Bluetooth devices, displayed as name
 * plus address and stored by address. When the dialog is prepared, it first checks for Bluetooth
 * support and that the adapter is enabled, and shows a message with only an OK button if either
 * check fails. Otherwise it fills the list, adds a Pair Device button and posts refreshRunnable to
 * run once after the discovery timeout. onDismiss cancels that pending refresh. The static handler
 * is shared by every instance, and each instance removes only its own runnable.
 */
package com.solnonia.vtlib.preferences;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.util.DeviceFeatures;

import java.util.Set;

import org.joda.time.Duration;

public class BluetoothDevicePreference extends ListPreference {

    /**
     * Five seconds, so the refresh is posted 5000 ms after the dialog is prepared.
     */
    static final Duration discoveryTimeout = Duration.standardSeconds(5);
    static Handler handler = new Handler();
    Runnable refreshRunnable = new BluetoothScanRunnable(this);
    View.OnClickListener pairButtonListener = new BluetoothSettingsClickListener(this);
    private ArrayAdapter<CharSequence> adapter;

    public BluetoothDevicePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // A new adapter is made for every dialog. The entries are cleared first, so the error path
        // shows no stale devices.
        this.adapter = new ArrayAdapter<>(builder.getContext(), LayoutIds.select_dialog_singlechoice_appbase);
        setEntries(new CharSequence[0]);
        setEntryValues(new CharSequence[0]);

        BluetoothStatusMessage error = getBluetoothError();

        // In the error path, super builds the dialog from the empty entries, leaving only the
        // message and the OK button.
        if (error != null) {
            builder.setMessage(error.getMessage());
            builder.setNegativeButton("OK", this);
            super.onPrepareDialogBuilder(builder);
            return;
        }

        // false because the dialog does not exist yet, so no row can be checked.
        refreshDeviceList(false);

        // Add a pair button

        builder.setNeutralButton("Pair Device", null);

        // Posted once per dialog and cancelled in onDismiss.
        handler.postDelayed(refreshRunnable, discoveryTimeout.getMillis());

        // findIndexOfValue returns -1 when the stored address is not among the bonded devices, so
        // no row starts checked. With the positive button removed, a choice is made by tapping a
        // row.
        builder.setSingleChoiceItems(adapter, findIndexOfValue(getValue()), new BluetoothDeviceClickListener(this));
        builder.setPositiveButton(null, null);
    }

    /**
     * Returns BLUETOOTH_NOT_SUPPORTED without the feature, BLUETOOTH_OFF when the default adapter
     * is disabled, and null otherwise.
     */
    private BluetoothStatusMessage getBluetoothError() {
        BluetoothStatusMessage result;

        if (!DeviceFeatures.hasBluetooth(getContext())) {
            result = BluetoothStatusMessage.BLUETOOTH_NOT_SUPPORTED;
        } else {
            final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (!bluetoothAdapter.isEnabled()) {
                result = BluetoothStatusMessage.BLUETOOTH_OFF;
            } else {
                result = null;
            }
        }
        return result;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * entries and values are filled in step, so index i holds both the label and the address of
     * the same device, for example the label "Name (address)" and the value "address". The adapter
     * is reloaded with the same labels so the rows match the entries.
     */
    final void refreshDeviceList(boolean setSelected) {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        CharSequence[] entries = new CharSequence[pairedDevices.size()];
        CharSequence[] values = new CharSequence[pairedDevices.size()];
        int count = 0;
        for (BluetoothDevice device : pairedDevices) {
            entries[count] = device.getName() + " (" + device.getAddress() + ')';
            values[count] = device.getAddress();
            ++count;
        }
        setEntries(entries);
        setEntryValues(values);

        adapter.clear();
        adapter.addAll(entries);
        adapter.notifyDataSetChanged();

        // getDialog is null before the dialog is shown. After a refresh the rows are replaced, so
        // setSelected re-checks the row of the stored address.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null && setSelected) {
            d.getListView().setItemChecked(findIndexOfValue(getValue()), true);
        }
        notifyChanged();
    }

    /**
     * super.showDialog creates and shows the dialog, so getDialog is non-null afterwards.
     */
    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);

        // Set on click listener to prevent dismissal on the system buttons
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(pairButtonListener);
    }

    /**
     * Opens a fresh dialog with no saved state, so onPrepareDialogBuilder runs again and rebuilds
     * the device list.
     */
    public void showPairingDialog() {
        showDialog(null);
    }

}

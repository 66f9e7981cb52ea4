/*
 * Dialog that scans for Bluetooth LE devices for ten seconds at a time and lets the user pick one,
 * whose address becomes the Geometris MAC preference. The lifecycle drives the scan: onResume
 * clears the results and starts scanning if Bluetooth is on, onPause stops it, and the neutral
 * button restarts it. Scan callbacks hop to the UI thread, where AddScannedDeviceRunnable filters
 * each record with getScanServiceUuids and parseServiceUuids and appends to the static lists
 * behind deviceAdapter. StopScanRunnable, posted on the shared handler, ends each scan and
 * re-enables the button.
 */
package com.solnonia.vtlib.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DialogTitle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.vbus.geometris.btsmartlibrary.GeometrisGattAttribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.joda.time.Duration;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceScanDialogFragment extends BaseDrivertraqDialog {

    /**
     * Length of one scan; setScanning posts StopScanRunnable this long after the scan starts.
     */
    private static final Duration scanDuration = Duration.standardSeconds(10);
    /**
     * These are static, so the results and the address set are shared by every instance.
     * scannedAddresses keeps each device to one entry.
     */
    static ArrayList<ScanResultItem> scannedDevices = new ArrayList<>();
    static HashSet<String> scannedAddresses = new HashSet<>();

    BluetoothAdapter bluetoothAdapter = null;
    ScanResultAdapter deviceAdapter;
    private ProgressBar progressBar;
    Button scanButton = null;

    private boolean enableRequested;

    private static Handler handler = new Handler();
    private Runnable stopScanRunnable = new StopScanRunnable(this);
    BluetoothAdapter.LeScanCallback scanCallback = new ScanResultCallback(this);
    private AdapterView.OnItemClickListener itemClickListener = new ScanItemClickListener(this);
    private final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(this);

    public static DeviceScanDialogFragment newInstance() {
        DeviceScanDialogFragment f = new DeviceScanDialogFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps this fragment, its receiver and its fields across
        // configuration changes instead of recreating them.
        setRetainInstance(true);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the application context here and unregistered in onDestroy, so the
        // receiver lives as long as the fragment instance.
        getAppContext().registerReceiver(stateReceiver, stateFilter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // enableRequested stops a second enable prompt while one is still outstanding;
        // onActivityResult clears it.
        if (!enableRequested) {
            requestEnableBluetooth();
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(LayoutIds.dialog_vbus_geometris_device_scan, null);

        ListView scanList = (ListView) v.findViewById(ViewIds.scanListView);
        // The adapter wraps the static list itself, so clearScanResults and
        // AddScannedDeviceRunnable change its rows directly and then notify it.
        deviceAdapter = new ScanResultAdapter(this, getActivity(), scannedDevices);
        scanList.setAdapter(deviceAdapter);
        scanList.setOnItemClickListener(itemClickListener);

        View title = inflater.inflate(LayoutIds.dialog_custom_title, null);
        DialogTitle titleText = (DialogTitle) title.findViewById(ViewIds.dialogTitle);
        titleText.setText(getAppContext().getString(ResourceIds.vbus_configure_geometris_dialog_title));
        progressBar = (ProgressBar) title.findViewById(ViewIds.progressBar);

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
                AppPreferences.getColorScheme(getAppContext())))
                .setCustomTitle(title)
                .setView(v)
                .setNegativeButton(android.R.string.cancel, null)
                .setNeutralButton(ResourceIds.vbus_configure_geometris_scan_devices, null);

        // The neutral button gets a null listener above; onStart replaces its click handler so
        // pressing it rescans without closing the dialog.
        Dialog d = builder.create();
        return d;
    }

    @Override
    public void onResume() {
        super.onResume();

        clearScanResults();

        if (bluetoothAdapter.isEnabled()) {
            setScanning(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog's buttons exist only after super.onStart has shown the dialog, so the scan
        // button is fetched here rather than in onCreateDialog.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        if(alertDialog!= null)
        {
            scanButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEUTRAL);
            scanButton.setOnClickListener(new ScanButtonClickListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        enableRequested = false;

        // Request code 1 matches the one passed to startActivityForResult in
        // requestEnableBluetooth.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled
            } else {
                // If the user declines, the scan button stays disabled until a later hideScanning
                // enables it again.
                scanButton.setEnabled(false);
                Toast.makeText(getActivity(), "Bluetooth not enabled.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the LE scan and its pending stop callback from outliving the visible
        // dialog.
        setScanning(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getAppContext().unregisterReceiver(stateReceiver);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // While the instance is retained, clearing the dismiss message keeps the teardown of
            // the view from dismissing the dialog.
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    private void requestEnableBluetooth() {
        if ((bluetoothAdapter == null) || !bluetoothAdapter.isEnabled()) {
            enableRequested = true;

            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }
    }

    /**
     * Clears the shared list and the address set together so the duplicate check and the shown
     * rows stay consistent, then refreshes the adapter.
     */
    final void clearScanResults() {
        scannedDevices.clear();
        scannedAddresses.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    void setScanning(boolean isScanning) {
        // Starting posts the stop callback first, clears old results, starts the LE scan, then
        // shows progress and disables the button. Stopping cancels any pending stop callback
        // before it stops the scan.
        if(isScanning) {
            final long periodMillis = scanDuration.getMillis();

            handler.postDelayed(stopScanRunnable, periodMillis);
            clearScanResults();
            bluetoothAdapter.startLeScan(scanCallback);
            showScanning();
        } else {
            handler.removeCallbacks(stopScanRunnable);
            bluetoothAdapter.stopLeScan(scanCallback);
            hideScanning();
        }
    }

    private void showScanning() {
        progressBar.setVisibility(View.VISIBLE);
        scanButton.setEnabled(false);
    }

    final void hideScanning() {
        progressBar.setVisibility(View.GONE);
        scanButton.setEnabled(true);
    }

    final UUID[] getScanServiceUuids() {
        // The single OBD service UUID is the scan filter; AddScannedDeviceRunnable accepts a
        // device only if its record lists this UUID.
        UUID[] serviceUuids = {GeometrisGattAttribute.OBD_SERVICE.getUuid()};

        return serviceUuids;
    }

    /**
     * Walks the advertisement's length-type-data structures and collects the 16-bit and 128-bit
     * service UUIDs found. Example: bytes 03 03 0D 18 give len 3 and type 0x03. One pair is read
     * low byte first as 0x180D and added as 0000180d-0000-1000-8000-00805f9b34fb, and offset moves
     * to 4.
     */
    List<UUID> parseServiceUuids(byte[] advertisedData) {
        List<UUID> uuids = new ArrayList<UUID>();

        int offset = 0;
        // Stopping one byte before the end makes sure the type byte after each length byte exists.
        while (offset < (advertisedData.length - 1)) {
            int len = advertisedData[offset];
            if (len == 0)
                break;

            // A structure that claims more bytes than remain discards every UUID found so far, so
            // a truncated record matches no filter.
            if (len > (advertisedData.length - offset - 1)) {
                uuids.clear();
                break;
            }

            int type = advertisedData[offset + 1];
            int dataOffset = offset + 2;
            switch (type) {
                case 0x02:
                case 0x03: {
                    // len counts the type byte, so len - 1 data bytes follow and each pass
                    // consumes two. Example: len 5 gives two UUIDs, and an odd leftover byte is
                    // skipped by the outer step.
                    for (int remaining = len - 1; remaining >= 2; remaining -= 2) {
                        int uuid16 = advertisedData[dataOffset++] & 0xFF;
                        uuid16 |= (advertisedData[dataOffset++] & 0xFF) << 8;
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                }
                case 0x06:
                case 0x07: {
                    // 128-bit UUIDs come low byte first: the first 8 bytes, reversed, become the
                    // least significant half, the next 8, reversed, the most.
                    for (int remaining = len - 1; remaining >= 16; remaining -= 16) {
                        // Leftover data shorter than 16 bytes is ignored; the outer step over len
                        // + 1 bytes skips it.
                        long mostSigBits = 0L;
                        for (int i = 0; i < 8; ++i)
                            mostSigBits = (mostSigBits << 8) | ((long) advertisedData[dataOffset + 15 - i] & 0xFF);

                        long leastSigBits = 0L;
                        for (int i = 0; i < 8; ++i)
                            leastSigBits = (leastSigBits << 8) | (((long) advertisedData[dataOffset + 7 - i]) & 0xFF);

                        UUID uuid = new UUID(mostSigBits, leastSigBits);

                        dataOffset += 16;
                        uuids.add(uuid);
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // Move past the length byte and the structure it describes
            offset += len + 1;
        }

        return uuids;
    }
}

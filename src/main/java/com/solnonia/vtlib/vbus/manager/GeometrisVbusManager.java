/*
 * Connects to a Geometris OBD adapter over BLE and turns its notification frames into VbusData
 * snapshots. The constructor reads the saved MAC address and starts a connect attempt.
 * ConnectionHandler then reacts to connect and disconnect messages by enabling notifications or
 * scheduling a ReconnectTask, and NotificationHandler passes OBD measurement bytes to
 * handleObdData. Each frame's fields go into the current FrameAssembler's data; once the assembler
 * has seen seven distinct frame types, that data is published to vbusData and a new assembler
 * takes over. Changing the MAC preference restarts the connection, and disconnect() marks the
 * manager disposed so that no further retries run.
 */
package com.solnonia.vtlib.vbus.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.vbus.geometris.btsmartlibrary.GattOperationManager;
import com.solnonia.vtlib.vbus.geometris.btsmartlibrary.GeometrisGattAttribute;

import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * GeometrisVbusManager manages all communication with Geometris OBD Bluetooth Adapters
 */
public class GeometrisVbusManager extends AbstractVbusManager {

    // Constants
    private static final String TAG = GeometrisVbusManager.class.getSimpleName();
    /**
     * Wait between a disconnect and the ReconnectTask that ConnectionHandler posts: one second.
     */
    static final Duration RETRY_DELAY = Duration.standardSeconds(1);
    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Fields
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private BluetoothDevice device;
    /**
     * Holds the snapshot being filled. It is null until resetFrameAssembler first runs, which
     * ConnectionHandler does on connect, so handleObdData must not be reached before then.
     */
    private FrameAssembler frameAssembler;
    /**
     * The last complete snapshot, replaced as a whole when an assembler completes; volatile so
     * that a reader on another thread sees the newest reference.
     */
    private volatile VbusData vbusData = new VbusData().setManagerName("GeometrisManager");
    /**
     * Bound to the looper of the thread that builds the manager; it carries ReconnectTask posts
     * and is cleared by disconnect().
     */
    Handler handler = new Handler();
    private final Handler connectionHandler = new ConnectionHandler(this);
    final Handler notificationHandler = new NotificationHandler(this);
    private Context context = VtApplication.getInstance();
    //flag for normal disconnect or error disconnect
    volatile boolean disposed = false;
    /**
     * Field initializers run after super() and in textual order, so context is already set here
     * and the client exists by the time the constructor body calls reconnect().
     */
    GattOperationManager bleClient = new GattOperationManager(context);

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public GeometrisVbusManager(IVtAccount account) {
        super(account, "GeometrisManager");
        // Starts the first attempt right away. reconnect reads the MAC address from AppPreferences
        // each time, so later retries pick up a changed address.
        reconnect();
    }

    final void reconnect() {
        startService(AppPreferences.getGeometrisMacAddress(context));
    }

    /**
     * Validates the mac address of the Geometris Device then attempts to service start and
     * connect to the device.
     *
     * @param macAddress the device mac address
     */
    private void startService(String macAddress) {
        Log.d(TAG, "Starting service..");

        if (validateDevice(macAddress)) {
            // Tried only when validateDevice passed, which also guarantees device is set;
            // connectionHandler receives the resulting state messages.
            bleClient.connect(device, this.connectionHandler);
        }
    }

    /**
     * Validates that the given address belongs to a Geometris Bluetooth device
     *
     * @param macAddress the device address
     * @return true if it is a valid Geometris device
     */
    private boolean validateDevice(String macAddress) {
        boolean validate = false;

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
        // context.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            notifyStatus("Bluetooth not enabled");
            Intent enableBtIntent = new Intent(context, BluetoothNotEnabledActivity.class);
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(enableBtIntent);
        } else {
            if (!TextUtils.isEmpty(macAddress)) {
                // With an empty address, device keeps whatever value it had before, so a
                // previously chosen device is the one checked below.
                device = btAdapter.getRemoteDevice(macAddress);
            }

            if (device == null) {
                String msg = "Please select Bluetooth Device to connect.";
                Log.e(TAG, msg);
                notifyStatus(msg);
            } else {
                // validate that the Bluetooth device name starts with "WQ-"
                if (device.getName() == null || !device.getName().startsWith("WQ-")) {
                    String msg = "Non-Geometris device detected: " + device.getName() + ". Please select another device";
                    Log.e(TAG, msg);
                    notifyStatus(msg);
                } else {
                    validate = true;
                }
            }
        }

        return validate;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Methods overridden from AbstractVbusManager
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public VbusData getData(Duration duration) {
        Log.i("getVbusData", "RPM: " + vbusData.getEngineRpm() + " speedKm: " + vbusData.getVehicleSpeedKph());
        // Returns null while disconnected, so callers get no snapshot; the log line above still
        // reads vbusData either way.
        return isConnected() ? vbusData : null;
    }

    @Override
    public List<VbusData> getDataList() {
        // No history is kept; only the latest snapshot from getData exists.
        return Collections.emptyList();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        super.onSharedPreferenceChanged(preferences, key);

        // Only the Geometris MAC key matters here. A new address drops any live link and then
        // connects to that address.
        if (key.equals(context.getString(R.string.preference_bluetooth_geometris_mac_address_key))) {
            String address = preferences.getString(key, "");
            if (isConnected()) {
                bleClient.disconnect();
            }
            // Runs even when not connected, so picking a device also starts the first attempt.
            startService(address);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    void handleObdData(byte[] value) {
        // A detached characteristic serves only as a parser: setValue loads the raw bytes, and
        // getIntValue and getStringValue decode them.
        BluetoothGattCharacteristic ch =
                new BluetoothGattCharacteristic(GeometrisGattAttribute.OBD_MEASUREMENT.getUuid(), 0, 0);

        ch.setValue(value);
        byte frameType = value[0];
        // Byte 0 is the frame type. It is recorded before parsing, so types with no case below
        // still count toward the seven distinct types that complete a snapshot.
        frameAssembler.recordFrameType(frameType);

        double d = -1;
        DateTime now = DateTime.now();
        switch (frameType) {
            case 0x0:
            case 0x1:
                //type 0 and type 1 messages => VIN
                String s = ch.getStringValue(1);
                // Types 0 and 1 carry VIN text from offset 1 onward. FrameAssembler puts a type 0
                // chunk first and sets the VIN when a type 1 chunk completes a non-empty builder.
                frameAssembler.appendVinChunk(frameType, s);
                break;
            case 0x2:
                //type 2 messages
                int type21 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
                // Each numeric frame holds 32-bit little-endian fields after the type byte, at
                // offsets 1, 5, 9 and 13, so a full frame is 17 bytes. getIntValue returns null
                // for a field past the end, and unboxing that null throws.
                d = (double) type21;
                // A UINT32 read comes back as a Java int, so the bytes FF FF FF FF read as -1 and
                // that field is skipped. The bytes 10 27 00 00 read as 10000 and set the odometer
                // to 10000.
                if (d != -1) {
                    frameAssembler.data.setOdometerKm(d);
                    frameAssembler.data.setOdometerKmTimestamp(now);
                }

                int type22 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 5);
                d = (double) type22;
                if (d != -1) {
                    frameAssembler.data.setEngRpm(d);
                    frameAssembler.data.setEngineRpmTimestamp(now);
                }

                int type23 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 9);
                d = (double) type23;
                if (d != -1) {
                    frameAssembler.data.setEngCoolantTempCelsius(d);
                }

                int type24 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 13);
                d = (double) type24;
                if (d != -1) {
                    frameAssembler.data.setVehicleSpeedKm(d);
                    frameAssembler.data.setVehicleSpeedKphTimestamp(now);
                }
                break;

            case 0x3:
                // type 3 messages
                int type31 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
                d = (double) type31;
                if (d != -1) {
                    frameAssembler.data.setFuelLevel(d);
                }

                int type32 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 5);
                d = (double) type32;
                if (d != -1) {
                    frameAssembler.data.setBatteryVoltage(d);
                }

                int type33 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 9);
                d = (double) type33;
                if (d != -1) {
                    frameAssembler.data.setThrottle(d);
                }

                int type34 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 13);
                d = (double) type34;
                if (d != -1) {
                    frameAssembler.data.setAmbient(d);
                }
                break;
            case 0x4:
                // type 4 messages
                int type41 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
                d = (double) type41;
                if (d != -1) {
                    frameAssembler.data.setFuelEconomy(d);
                }

                int type42 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 5);

                int type43 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 9);
                break;
            case 0x5:
                // type 5 messages
                int type51 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);
                d = (double) type51;
                if (d != -1) {
                    frameAssembler.data.setMilStatus(d);
                }

                int type52 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 5);
                break;
            case 0x6:
                // type 6 messages
                int type61 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 1);

                int type62 = ch.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 5);
                d = (double) type62;
                if (d != -1) {
                    // The raw value is divided by ten, so 12345 is stored as 1234.5.
                    frameAssembler.data.setEngTotalHours(d / 10.0f);
                    frameAssembler.data.setEngTotalHoursTimestamp(now);
                }
            default:
                break;
        }

        if (frameAssembler.isComplete()) {
            // The filled data object is handed over and a new assembler with its own VbusData
            // takes over, so later frames never change the published snapshot.
            vbusData = frameAssembler.data;
            resetFrameAssembler();
        }
    }

    final void resetFrameAssembler() {
        // Each assembler starts with a new VbusData, so a reset also discards any fields collected
        // since the last publication.
        frameAssembler = new FrameAssembler(this);
    }

    @Override
    public void disconnect() {
        super.disconnect();
        Log.d(TAG, "Disposing of " + TAG);
        // Set before the link is dropped, so a disconnect message that arrives afterwards does not
        // schedule a reconnect.
        disposed = true;
        // A null token removes every pending callback and message, including any queued
        // ReconnectTask.
        handler.removeCallbacksAndMessages(null);
        if (isConnected()) {
            bleClient.disconnect();
            onDisconnected("Disconnected");
        }
    }
}

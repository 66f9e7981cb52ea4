/*
 * Debug screen listing the fields of vbus samples. onCreate shows the stored latest sample.
 * onStart binds to VbusService when the vbus device is enabled, and otherwise forwards to the main
 * screen and finishes. Samples reaching onVbusData redraw the list, and onStop removes this
 * listener and unbinds.
 */
package com.solnonia.vtlib.vbus.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.hvat.main_activity.MainActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.VtActivity;

import org.joda.time.DateTime;

public class VbusServiceDebugActivity extends VtActivity implements VbusDataListener {

    private ServiceConnection connection = new DebugServiceConnection(this);
    VbusService service;
    boolean bound;
    private boolean bindRequested;

    private ViewGroup fieldContainer;
    private TextView timestampView;
    private TextView driverView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_vbus_service_debug);

        timestampView = (TextView) findViewById(ViewIds.wvaDebugTimestamp);
        fieldContainer = (ViewGroup) findViewById(ViewIds.fieldContainer);
        driverView = (TextView) findViewById(ViewIds.currentDriver);

        // latestData starts as an empty VbusData, so the list is drawn before the service binds.
        VbusData data = VbusMonitor.getLatestData();
        showData(data);

    }


    @Override
    protected void onStart() {
        super.onStart();

        if (AppPreferences.isVbusDeviceEnabled(this)) {

            Intent intent = new Intent(this, VbusService.class);
            // BIND_AUTO_CREATE creates the service if needed, so opening this screen also starts
            // monitoring.
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
            bindRequested = true;

        } else {
            onScanRequested();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // unbindService throws on a connection that was never bound, so undo the binding only when
        // it was requested.
        if (bound) {
            service.removeListener(this);
            bound = false;
        }
        if (bindRequested) {
            bindRequested = false;
            unbindService(connection);
        }
    }

    private void onScanRequested() {

        Intent intent;
        // Users who see driver logs get the drawer activity, others the plain main activity.
        if (getAccount().getUserPrefs().showDriverLogs()) {
            intent = new Intent(this, MainActivityDrawer.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the whole list on each call; the timestamp row shows when the list was drawn, not
     * when the sample was taken.
     */
    private void showData(VbusData data) {

        timestampView.setText(DateTime.now().toString("HH:mm:ss"));
        driverView.setText(getUserPrefs().getUsername());

        LayoutInflater inflater = LayoutInflater.from(this);
        fieldContainer.removeAllViews();

        // Null values print as null; otherwise the km value is followed by miles at 0.621371192
        // per km, so 100.0 becomes 100.0 (62.1 mi).
        String odometerStr = data.getOdometerKm() == null ? "null" : data.getOdometerKm() + String.format(" (%.1f mi)", data.getOdometerKm() * Double.valueOf(.621371192));
        String speedStr = data.getVehicleSpeedKph() == null ? "null" : data.getVehicleSpeedKph() + String.format(" (%.1f mph)", data.getVehicleSpeedKph() * Double.valueOf(.621371192));

        addField(inflater, "assetId", String.valueOf(data.getAssetId()));
        addField(inflater, "driverHistoryId", String.valueOf(data.getDriverHistoryId()));
        addField(inflater, "manager", data.getManagerName());
        addField(inflater, "odometerKm", odometerStr);
        addTimeField(inflater, "odo timestamp", data.getOdometerKmTimestamp());
        addDoubleField(inflater, "eng hours", data.getEngTotalHours());
        addTimeField(inflater, "eng timestamp", data.getEngTotalHoursTimestamp());
        addField(inflater, "speedKm", speedStr);
        addTimeField(inflater, "speed timestamp", data.getVehicleSpeedKphTimestamp());
        addDoubleField(inflater, "rpm", data.getEngineRpm());
        addTimeField(inflater, "rpm timestamp", data.getEngineRpmTimestamp());
        addField(inflater, "vin", data.getVin());

    }

    /**
     * Inflating against fieldContainer without attaching gives the row the container's layout
     * params; it is then added explicitly, below earlier rows.
     */
    private void addField(LayoutInflater inflater, String fieldName, String fieldValue) {

        LinearLayout line = (LinearLayout) inflater.inflate(LayoutIds.workorder_field_template, fieldContainer, false);
        fieldContainer.addView(line);

        TextView nameView = (TextView) line.findViewById(ViewIds.fieldName);
        nameView.setText(fieldName + ":");

        TextView valueView = (TextView) line.findViewById(ViewIds.fieldValue);
        valueView.setText(fieldValue);
    }

    /**
     * Formats with one decimal, or prints null.
     */
    private void addDoubleField(LayoutInflater inflater, String name, Double timestamp) {
        addField(inflater, name, timestamp == null ? "null" : String.format("%.1f", timestamp));
    }

    /**
     * Shows the 24-hour time only, or null.
     */
    private void addTimeField(LayoutInflater inflater, String name, DateTime timestamp) {
        addField(inflater, name, timestamp == null ? "null" : timestamp.toString("HH:mm:ss"));
    }

    /**
     * Runs on the main thread, as DataDispatchRunnable is posted there, so views can be updated
     * directly.
     */
    @Override
    public void onVbusData(VbusData data) {
        showData(data);
    }

    @Override
    public void onConnectionChanged(boolean connected) {
    }

}

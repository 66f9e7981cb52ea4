/*
 * Settings screen for the vehicle bus adapter. It loads the VBUS preference XML and copies each
 * changed value into AppPreferences or the active account's user preferences. It keeps summaries,
 * selected list entries and the visible device-specific entries in step with those stored values.
 * onCreate fills every summary and selection, decides visibility, then attaches listeners that
 * open other activities or the scan dialog. While resumed it listens to the screen's shared
 * preferences. onSharedPreferenceChanged stores each change first and then refreshes the display,
 * because the refresh methods read the stored settings back rather than the changed preference.
 */
package com.solnonia.vtlib.preferences;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.XmlIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.util.DeviceFeatures;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;
import com.solnonia.vtlib.vbus.service.VbusService;

public class VbusPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String tag = getClass().getSimpleName();

    /**
     * Application context, not the activity; it is taken in onCreate and passed to every
     * AppPreferences call.
     */
    private Context context;

    /**
     * User preferences of the account that was active when onCreate ran; the update interval and
     * speed threshold are read from and written to it.
     */
    private IUserPreferences userPrefs;

    /**
     * This preference and the next two are held in fields because the visibility methods remove
     * them from the screen and later re-add the same instances.
     */
    private BluetoothDevicePreference calAmpPreference;

    private Preference wifiDirectPreference;

    private Preference geometrisPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        userPrefs = AccountSessionManager.getInstance(context).getActiveAccount().getUserPrefs();

        // Must run before any findPreference call, which only finds preferences already on the
        // screen.
        addPreferencesFromResource(XmlIds.preferences_vbus);

        calAmpPreference = (BluetoothDevicePreference) findPreference(
                getString(ResourceIds.preference_bluetooth_calamp4230_mac_address_key));
        wifiDirectPreference = findPreference(
                getString(ResourceIds.preference_vbus_configure_wifi_direct_btn));
        geometrisPreference = findPreference(
                getString(ResourceIds.preference_bluetooth_geometris_mac_address_key));

        // Summaries and selections are set before the visibility updates because those may remove
        // the CalAmp and Geometris entries. Some summary methods look entries up with
        // findPreference, which would then no longer find them.
        updateGeometrisSummary();
        updateCalAmpSummary();
        updateWifiDirectSummary();
        selectDeviceValue();
        updateIntervalSummary();
        updateSpeedThresholdSummary();
        selectSpeedThresholdValue();
        updateGeometrisVisibility();
        updateCalAmpVisibility();
        updateWifiDirectVisibility();

        // Listeners attach to the held instances, so they survive the entries being removed and
        // re-added.
        geometrisPreference.setOnPreferenceClickListener(new GeometrisScanClickListener(this));
        wifiDirectPreference.setOnPreferenceClickListener(new WifiDirectClickListener(this));
        findPreference(getString(ResourceIds.preference_vbus_service_debug_btn)).setOnPreferenceClickListener(
                new DebugActivityClickListener(this));
        findPreference(getString(ResourceIds.preference_vbus_review_connectivity_key)).setOnPreferenceClickListener(
                new ConnectivityReviewClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the listener is off, so changes made during that time do not refresh this
        // screen until they change again after onResume.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals(getString(ResourceIds.preference_vbus_device_enabled_key))) {
            // Falls back to the boolean resource default when the key has no stored value.
            boolean isEnabled = sp.getBoolean(
                    key, getResources().getBoolean(PreferenceIds.preference_vbus_device_enabled)
            );

            AppPreferences.setVbusDeviceEnabled(context, isEnabled);

            // Only enabling starts the service; turning the flag off just stores it here.
            if (isEnabled) {
                getActivity().startService(new Intent(getActivity(), VbusService.class));
            }
        }
        else if (key.equals(getString(ResourceIds.preference_vbus_device_key))) {
            // valueOf needs the stored string to exactly match an enum constant name and throws
            // IllegalArgumentException otherwise; selectDeviceValue relies on the same names.
            VbusAdapterType vbusDevice = VbusAdapterType
                    .valueOf(sp.getString(key, getString(ResourceIds.preference_vbus_device)));
            // Stored before the refreshes below, since each of them reads the device back from
            // AppPreferences.
            AppPreferences.setVbusDevice(context, vbusDevice);
            updateGeometrisSummary();
            updateCalAmpVisibility();
            updateGeometrisVisibility();
            updateWifiDirectVisibility();

            // Choosing the CalAmp adapter immediately opens its pairing dialog.
            if (vbusDevice == VbusAdapterType.CalAmpLmu4230BT) {
                calAmpPreference.showPairingDialog();
            }
        }
        else if (key.equals(getString(ResourceIds.preference_vbus_update_interval_key))) {
            String updateIntervalSecStr = sp.getString(key, getString(ResourceIds.preference_vbus_update_interval));
            // The list value is whole seconds as text, so "30" becomes 30. A non-numeric value
            // throws NumberFormatException.
            int updateIntervalSec = Integer.parseInt(updateIntervalSecStr);
            userPrefs.setVbusUpdateInterval(updateIntervalSec);
            // The summary reads the interval from userPrefs, so it must follow the store above.
            updateIntervalSummary();
        }
        else if (key.equals(getString(ResourceIds.preference_vbus_speed_threshold_key))) {
            String thresholdStr =
                    sp.getString(key, getResources().getString(ResourceIds.preference_vbus_speed_threshold));
            int thresshold = Integer.parseInt(thresholdStr);

            userPrefs.setVbusSpeedThreshold(thresshold);

            updateSpeedThresholdSummary();
            selectSpeedThresholdValue();
        }
        else if (key.equals(getString(ResourceIds.preference_bluetooth_calamp4230_mac_address_key))) {
            String address = sp.getString(key, getString(ResourceIds.empty_string));
            // Copied into AppPreferences because updateCalAmpSummary reads the address from there,
            // not from this preference.
            AppPreferences.setCalAmp4230MacAddress(context, address);
            updateCalAmpSummary();
        }
        else if (key.equals(getString(ResourceIds.preference_bluetooth_geometris_mac_address_key))) {
            String address = sp.getString(key, getString(ResourceIds.empty_string));
            AppPreferences.setGeometrisMacAddress(context, address);
            // updateWifiDirectSummary is the method that sets the summary of the Geometris address
            // preference.
            updateWifiDirectSummary();
        }
        else {
            // Any other key written to these shared preferences is only logged.
            Log.e(tag, "Unknown parameter (need to add): " + key);
        }
    }

    private void updateSpeedThresholdSummary() {
        ListPreference pref = (ListPreference) findPreference(getString(ResourceIds.preference_vbus_speed_threshold_key));

        OdometerUnits odometerUnits = userPrefs.getOdometerUnits();

        if (pref != null) {
            int vbusSpeedThreshold = userPrefs.getVbusSpeedThreshold();
            // The unit label is joined into the format string itself and %s takes the threshold,
            // so threshold 10 gives "...over 10 " followed by the label and "/hour".
            pref.setSummary(String.format(
                    "Vehicle considered moving when traveling over %s " + odometerUnits.getLabel() + "/hour",
                    vbusSpeedThreshold
            ));
        }
    }

    private void selectSpeedThresholdValue() {
        ListPreference pref = (ListPreference) findPreference(getString(ResourceIds.preference_vbus_speed_threshold_key));
        int vbusSpeedThreshold = userPrefs.getVbusSpeedThreshold();

        // Selects the first allowed value whose integer equals the stored threshold. If the values
        // were 5, 10 and 15 and the threshold were 10, index 1 would be chosen. With no match the
        // selection is left unchanged.
        String[] thresholds = getResources().
                getStringArray(ArrayResourceIds.vehicle_movement_speed_values);

        for (int i = 0; i < thresholds.length; i++) {
            String threshold = thresholds[i];
            if (vbusSpeedThreshold == Integer.parseInt(threshold)) {
                pref.setValueIndex(i);
                break;
            }
        }
    }

    private void updateIntervalSummary() {
        ListPreference pref = (ListPreference) findPreference(getString(ResourceIds.preference_vbus_update_interval_key));
        if (pref != null) {
            int updateIntervalSec = userPrefs.getVbusUpdateInterval();

            // Under 60 shows seconds, exactly 60 shows one minute, and above 60 divides by 60 with
            // integer division. So 45 gives "45 seconds", 60 gives "1 minute" and 300 gives "5
            // minutes".
            if (updateIntervalSec < 60) {
                pref.setSummary(String.format("Update VBUS data every %1$s seconds", updateIntervalSec));
            }
            else if (updateIntervalSec == 60) {
                pref.setSummary(String.format("Update VBUS data every %1$s minute", updateIntervalSec / 60));
            }
            else {
                pref.setSummary(String.format("Update VBUS data every %1$s minutes", updateIntervalSec / 60));
            }
        }
    }

    /**
     * Package-private so the click listener classes can use it. getActivity is null once the
     * fragment is detached, and then nothing is launched.
     */
    final void openActivity(Class<? extends Activity> cls) {
        Activity act = getActivity();
        if (act != null) {
            Intent intent = new Intent(act, cls);
            act.startActivity(intent);
        }
    }

    private void updateGeometrisSummary() {
        // Sets the summary of the adapter-type list, not the Geometris entry, to the stored
        // adapter's label.
        ListPreference geoPreference = (ListPreference)
                findPreference(getString(ResourceIds.preference_vbus_device_key));
        VbusAdapterType adapter = AppPreferences.getVbusDevice(context);

        geoPreference.setSummary(String.format("Current selection: %s", adapter.getLabel()));
    }

    private void updateCalAmpSummary() {
        ListPreference preference = (ListPreference) findPreference(
                getString(ResourceIds.preference_bluetooth_calamp4230_mac_address_key));
        String address = AppPreferences.getCalAmp4230MacAddress(context);

        // checkBluetoothAddress accepts only the colon-separated upper-case hex form, so a null or
        // malformed address falls back to the configure-device summary.
        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice returns a device object for any valid address, even one never seen,
            // so no scan is needed to build this summary.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            preference.setSummary(device.getName() + " (" + device.getAddress() + ")");
        }
        else {
            preference.setSummary(getString(ResourceIds.preference_vbus_configure_device_summary));
        }
    }

    private void updateWifiDirectSummary() {
        Preference preference = findPreference(
                getString(ResourceIds.preference_bluetooth_geometris_mac_address_key));
        // Uses the same address logic as updateCalAmpSummary, applied to the Geometris address and
        // preference.
        String address = AppPreferences.getGeometrisMacAddress(context);

        if (BluetoothAdapter.checkBluetoothAddress(address)) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            preference.setSummary(device.getName() + " (" + device.getAddress() + ")");
        }
        else {
            preference.setSummary(getString(ResourceIds.preference_vbus_configure_device_summary));
        }
    }

    private void selectDeviceValue() {
        ListPreference pref = (ListPreference) findPreference(getString(ResourceIds.preference_vbus_device_key));
        VbusAdapterType selectedDevice = AppPreferences.getVbusDevice(context);

        // Entry values are enum constant names, matched against the stored adapter's name() to
        // pick the row; with no match the selection is left unchanged.
        CharSequence[] values = pref.getEntryValues();
        for (int i = 0; i < values.length; i++) {
            CharSequence value = values[i];
            if (selectedDevice.name().equals(value)) {
                pref.setValueIndex(i);
                break;
            }
        }
    }

    private void updateWifiDirectVisibility() {
        VbusAdapterType vbusDevice = AppPreferences.getVbusDevice(context);
        // The Wi-Fi Direct configuration entry appears only for the DigiWVA adapter.
        if (vbusDevice == VbusAdapterType.DigiWVA) {
            getPreferenceScreen().addPreference(wifiDirectPreference);
        }
        else {
            getPreferenceScreen().removePreference(wifiDirectPreference);
        }
    }

    private void updateCalAmpVisibility() {
        VbusAdapterType vbusDevice = AppPreferences.getVbusDevice(context);
        // Shown only for the CalAmp adapter on hardware with Bluetooth; otherwise removed, while
        // the field keeps the instance for later re-adding.
        if (vbusDevice == VbusAdapterType.CalAmpLmu4230BT && DeviceFeatures.hasBluetooth(getActivity())) {
            getPreferenceScreen().addPreference(calAmpPreference);
        }
        else {
            getPreferenceScreen().removePreference(calAmpPreference);
        }
    }

    private void updateGeometrisVisibility() {
        VbusAdapterType vbusDevice = AppPreferences.getVbusDevice(context);
        // Same rule as for CalAmp, applied to the Geometris adapter and its scan entry.
        if (vbusDevice == VbusAdapterType.Geometris && DeviceFeatures.hasBluetooth(getActivity())) {
            getPreferenceScreen().addPreference(geometrisPreference);
        }
        else {
            getPreferenceScreen().removePreference(geometrisPreference);
        }
    }
}

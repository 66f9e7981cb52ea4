/*
 * Reacts to shared preference changes on behalf of a VbusMonitor. Any change to the device-enabled
 * key stops the service, whatever its new value. A new adapter type resets latestData, stops the
 * current handler and its processor, and sends the type to a fresh VbusHandler on the same thread.
 * A stay-awake change acquires or releases the wake lock.
 */
package com.solnonia.vtlib.vbus.service;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.VbusData;

/**
 * Listens for configuration changes and updates the state appropriately.
 */
class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final VbusMonitor monitor;

    SettingsChangeListener(VbusMonitor monitor) {

        this.monitor = monitor;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Resources resources = monitor.service.getApplicationContext().getResources();

        if (key.equals(resources.getString(ResourceIds.preference_vbus_device_enabled_key))) {

            monitor.service.stopSelf();

        } else if (key.equals(resources.getString(ResourceIds.preference_vbus_device_key))) {

            // valueOf needs the stored string to match a VbusAdapterType constant name exactly,
            // and throws IllegalArgumentException otherwise.
            VbusAdapterType type = VbusAdapterType.valueOf(sharedPreferences.getString(key, resources.getString(ResourceIds.preference_vbus_device)));
            VbusMonitor.latestData = new VbusData();
            monitor.handler.stop();
            monitor.handler = new VbusHandler(monitor, monitor.thread.getLooper());
            monitor.handler.sendEmptyMessage(type.ordinal());

        } else if (key.equals(resources.getString(ResourceIds.preference_stay_awake_key))) {
            monitor.updateWakeLock(sharedPreferences.getBoolean(key, resources.getBoolean(PreferenceIds.preference_stay_awake)));
        }
    }
}

/*
 * Pushes shared-preference edits into the vbus data processor. RPM and speed thresholds go to its
 * counters. A new update interval replaces saveInterval and reschedules saving. A new distance
 * unit is stored and the speed threshold is recomputed with it. A change to the intermediate event
 * frequency restarts the intermediate timer while driving. Keys are compared with resource
 * strings, and keys that match none are ignored. Values are stored as strings and parsed here, so
 * a non-numeric value throws NumberFormatException inside the callback.
 */
package com.solnonia.vtlib.vbus.service;

import android.content.SharedPreferences;

import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.util.VersionUtils;

import org.joda.time.Duration;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final VbusDataProcessor service;

    PreferenceChangeListener(VbusDataProcessor service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals(service.context.getString(ResourceIds.preference_debug_engine_rpm_threshold_key))) {

            //Get updated engine RPM threshold
            String updatedValue = prefs.getString(key, service.context.getString(ResourceIds.preference_debug_engine_rpm_threshold));
            // Uses the resource default when the key has no stored value.
            int threshold = Integer.parseInt(updatedValue);
            service.rpmCounter.setThreshold(threshold);
        }
        else if (key.equals(service.context.getString(ResourceIds.preference_vbus_speed_threshold_key))) {

            //Get updated speed threshold
            String updatedValue = prefs.getString(key, service.context.getString(ResourceIds.preference_vbus_speed_threshold));
            // The stored number is scaled by the km factor for the units currently held on the
            // processor.
            double speedThresholdMph = Double.parseDouble(updatedValue) * VersionUtils.getKmFactor(service.odometerUnits);
            service.speedCounter.setThreshold(speedThresholdMph);
        }
        else if (key.equals(service.context.getString(ResourceIds.preference_vbus_update_interval_key))) {

            //Start update interval timer
            String savedUpdateInterval = service.context.getString(ResourceIds.preference_vbus_update_interval);
            String updateIntervalPref = prefs.getString(key, savedUpdateInterval);
            // The value is in whole seconds; for example "30" becomes a 30-second Duration before
            // saving is rescheduled.
            service.saveInterval = Duration.standardSeconds(Integer.parseInt(updateIntervalPref));
            service.scheduleSave();
        }
        else if (key.equals(service.context.getString(ResourceIds.preference_unit_of_distance_key))) {

            //Get the updated unit of distance
            String savedDefaultUnitOfDistance = service.context.getString(ResourceIds.preference_unit_of_distance);
            String unitOfDistancePref = prefs.getString(key, savedDefaultUnitOfDistance);
            // valueOf needs the stored string to match an OdometerUnits constant name exactly;
            // otherwise it throws IllegalArgumentException.
            service.odometerUnits = OdometerUnits.valueOf(unitOfDistancePref);

            //Update speed counter as well
            double thresholdSpeedKph = service.userPrefs.getVbusSpeedThreshold() * VersionUtils.getKmFactor(service.odometerUnits);
            service.speedCounter.setThreshold(thresholdSpeedKph);
        }
        else if (key.equals(service.context.getString(ResourceIds.preference_debug_intermediate_event_frequency_min_key))) {
            // The timer is restarted only while driving.
            if (service.isDriving()) {
                service.startIntermediateTimer();
            }
        }
    }
}

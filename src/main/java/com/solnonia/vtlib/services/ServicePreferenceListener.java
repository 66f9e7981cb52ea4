/*
 * Reacts to shared-preference changes for VtService: a change to the tracking key re-evaluates
 * tracking, and a change to the driver-log key starts or stops the four driver-log components
 * together, based on the key's new value.
 */
package com.solnonia.vtlib.services;

import android.content.SharedPreferences;

import com.solnonia.vtlib.ResourceIds;

class ServicePreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final VtService service;

    ServicePreferenceListener(VtService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

        // Do not respond to change if destroyed
        if (service.destroyed) {
            return;
        }

        if (key.equals(service.getString(ResourceIds.preference_tracking_on_key))) {
            service.updateTrackingState();
        } else if (key.equals(service.getString(ResourceIds.preference_show_driverlogs_key))) {

            // Reads the stored value instead of toggling, so a repeated notification does no harm
            // as long as start and stop only act when the running state changes, as
            // TrackingComponent's do.
            if (service.preferences.getBoolean(service.getString(ResourceIds.preference_show_driverlogs_key), false)) {
                service.driverLogService.start();
                service.violationService.start();
                service.eventService.start();
                service.malfunctionService.start();
            } else {
                service.driverLogService.stop();
                service.violationService.stop();
                service.eventService.stop();
                service.malfunctionService.stop();
            }
        }
    }
}

/*
 * Shows the GPS settings screen and writes each change into the active account's user preferences,
 * with no sync request. onCreate inflates the screen, caches the accuracy, lock-timeout and
 * update-interval controls in fields, then calls updatePreferenceStates. That method fills their
 * summaries from the stored preferences and, when the server controls settings, disables the
 * interval, tracking and autoload-tracking controls. While the fragment is resumed, the change
 * listener writes the new value and refreshes the summary for the affected control.
 */
package com.solnonia.vtlib.preferences;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.XmlIds;
import com.solnonia.vtlib.app.AccountSessionManager;

public class GpsPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String logTag = getClass().getSimpleName();

    private EditTextPreference accuracyPreference;
    private ListPreference lockTimeoutPreference;
    private ListPreference updateIntervalPreference;

    /**
     * Captured once in onCreate from the active account. Every summary reads it and every change
     * writes into it.
     */
    private IUserPreferences userPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        userPrefs = AccountSessionManager.getInstance(activity).getActiveAccount().getUserPrefs();

        addPreferencesFromResource(XmlIds.preferences_gps);

        String key = getString(ResourceIds.preference_gps_desired_accuracy_key);
        accuracyPreference = (EditTextPreference) findPreference(key);

        key = getString(ResourceIds.preference_gps_lock_timeout_key);
        lockTimeoutPreference = (ListPreference) findPreference(key);

        key = getString(ResourceIds.preference_gps_update_interval_key);
        updateIntervalPreference = (ListPreference) findPreference(key);

        updatePreferenceStates();
    }

    /**
     * The summaries are filled before any control is disabled, so disabled controls still show
     * their current values.
     */
    protected void updatePreferenceStates() {
        updateAccuracySummary();
        updateGpsIntervalSummary();
        updateLockTimeoutSummary();

        // Disabling only blocks editing here; the listener still handles a change to these keys if
        // one arrives.
        if (userPrefs.serverControlsSettings()) {
            String key = getString(ResourceIds.preference_gps_update_interval_key);
            disablePreference(findPreference(key));

            key = getString(ResourceIds.preference_tracking_on_key);
            disablePreference(findPreference(key));

            key = getString(ResourceIds.preference_autoload_tracking_on_key);
            disablePreference(findPreference(key));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Tolerates a null preference, for a key missing from the inflated screen.
     */
    private void disablePreference(Preference pref) {
        if (pref != null)
            pref.setEnabled(false);
    }

    private void updateAccuracySummary() {
        int meters = userPrefs.getGpsDesiredAccuracy();

        if (accuracyPreference != null)
            accuracyPreference.setSummary(String.format("Position accuracy must be better than %1$s meters for valid fix", meters));
    }

    private void updateLockTimeoutSummary() {
        int seconds = userPrefs.getGpsLockTimeout();

        if (lockTimeoutPreference != null)
            lockTimeoutPreference.setSummary(String.format("After %1$s seconds without a valid GPS fix", seconds));
    }

    private void updateGpsIntervalSummary() {
        int seconds = userPrefs.getGpsUpdateInterval();

        if (updateIntervalPreference != null) {
            // A whole number of minutes is shown in minutes, anything else in seconds: 60 gives "1
            // minute", 45 gives "45 seconds".
            if ((seconds % 60) == 0) {
                updateIntervalPreference.setSummary(String.format("Update GPS position every %1$s minute", seconds / 60));
            } else
                updateIntervalPreference.setSummary(String.format("Update GPS position every %1$s seconds", seconds));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key lookups use both res.getString and getString; either form resolves the same
        // resource string.
        Resources res = getResources();

        if (key.equals(getString(ResourceIds.preference_tracking_on_key))) {
            boolean on = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_tracking_on));
            userPrefs.setTrackingOn(on);

        } else if (key.equals(res.getString(ResourceIds.preference_gps_update_interval_key))) {
            String interval = sharedPreferences.getString(key, getString(ResourceIds.preference_gps_update_interval));
            userPrefs.setGpsUpdateInterval(Integer.parseInt(interval));
            updateGpsIntervalSummary();

        } else if (key.equals(getString(ResourceIds.preference_autoload_tracking_on_key))) {
            boolean autoLoad = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_autoload_tracking_on));

            userPrefs.setAutoLoadTrackingOn(autoLoad);

        } else if (key.equals(res.getString(ResourceIds.preference_gps_desired_accuracy_key))) {
            String accuracy = sharedPreferences.getString(key, getString(ResourceIds.preference_gps_desired_accuracy));
            // Accuracy comes from free-text input, so a non-integer is logged and ignored. The
            // summary that follows then still shows the previously stored value.
            try {
                userPrefs.setGpsDesiredAccuracy(Integer.parseInt(accuracy));
            } catch (NumberFormatException e) {
                Log.w(logTag, "Ignoring non-integer accuracy value: " + accuracy);
            }
            updateAccuracySummary();

        } else if (key.equals(res.getString(ResourceIds.preference_gps_lock_timeout_key))) {
            String timeout = sharedPreferences.getString(key, getString(ResourceIds.preference_gps_lock_timeout));
            // The timeout comes from a list with fixed values, so it is parsed without a guard.
            userPrefs.setGpsLockTimeout(Integer.parseInt(timeout));
            updateLockTimeoutSummary();
        } else {
            // Any key without a branch here is only logged, including any other preference the GPS
            // screen defines.
            Log.e(logTag, "Unknown parameter (need to add): " + key);
        }
    }

}

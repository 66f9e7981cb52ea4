/*
 * Loads the debugging preference screen for the active account. At creation it attaches click
 * listeners for viewing and emailing the debug log, copying the unidentified-driver password and
 * the monitor review entry. It also disables the debugging sub-screen unless the user preference
 * allows it. While resumed, every shared-preference change is matched by key, converted to its
 * typed value and written to AppPreferences or the user preferences. Toggling the
 * uncaught-exception logging installs or removes the crash handler. Keys without a branch are only
 * logged.
 */
package com.solnonia.vtlib.preferences;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.XmlIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.crash.CrashHandler;
import com.solnonia.vtlib.crash.ExceptionLogger;

import java.io.File;
import java.net.URLConnection;

import org.joda.time.Duration;

/**
 * Allows debugging settings to be changed.
 */
public class DebuggingPreferenceFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Computed per instance from the runtime class name.
     */
    private final String logTag = getClass().getSimpleName();

    private IUserPreferences userPrefs;
    /**
     * Base context of the host activity, used for AppPreferences writes and for starting the log
     * viewer.
     */
    Context context;

    /**
     * Called when fragment is created, will initialize all preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the session manager lookup, which uses it.
        context = getActivity().getBaseContext();

        final AccountSessionManager appComponent = AccountSessionManager.getInstance(context);
        userPrefs = appComponent.getActiveAccount().getUserPrefs();

        // The preferences must exist before bindPreferences and the lookups below, which find them
        // by key.
        addPreferencesFromResource(XmlIds.preferences_debugging);

        bindPreferences();

        updateEngineRpmSummary();

        Preference monitorPref = findPreference(getString(ResourceIds.preference_monitor_review_key));
        // The key must match a preference in preferences_debugging, since monitorPref is used
        // without a null check.
        monitorPref.setOnPreferenceClickListener(new EldMalfunctionClickListener(this));
    }

    /**
     * Does nothing when the fragment is detached and getActivity returns null.
     */
    final void launchActivity(Class<? extends Activity> cls) {
        Activity a = getActivity();
        if (a != null) {
            a.startActivity(new Intent(a, cls));
        }
    }

    /**
     * Set up a listener to show latest values on summary.
     */
    @Override
    public void onResume() {
        // Registered here and removed in onPause, so only changes made while visible reach
        // onSharedPreferenceChanged.
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Unregister the listener.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The password entry's title gets the unidentified driver account's name only when that
     * account exists. Its click listener is attached either way.
     */
    private void bindPreferences() {
        PreferenceScreen debuggingScreen = (PreferenceScreen) findPreference(getString(ResourceIds.preference_debugging_features_key));

        Preference debugOptionOne = findPreference(getString(ResourceIds.preference_debug_view_debug_log));
        debugOptionOne.setOnPreferenceClickListener(new DebugOptionOneClickListener(this));

        Preference debugOptionTwo = findPreference(getString(ResourceIds.preference_debug_email_debug_log));
        debugOptionTwo.setOnPreferenceClickListener(new DebugOptionTwoClickListener(this));

        Preference passwordPreference = findPreference(getString(ResourceIds.preference_unidentified_driver_password_key));
        Account unidentifiedAccount = AccountUtils.findUnidentifiedDriverAccount(context);
        if (unidentifiedAccount != null) {
            passwordPreference.setTitle("Copy " + unidentifiedAccount.name + " Password");
        }
        passwordPreference.setOnPreferenceClickListener(new CopyUnidentifiedPasswordClickListener(this));

        boolean showDebuggingFeatures = userPrefs.showDebuggingFeatures();
        // The debugging sub-screen is disabled unless the user preference turns debugging features
        // on.
        if (!showDebuggingFeatures) {
            debuggingScreen.setEnabled(false);
        }
    }

    /**
     * Does nothing when there is no log file. The MIME type is guessed from the file name, for
     * example ".txt" gives "text/plain", and can be null. FLAG_ACTIVITY_NEW_TASK is needed because
     * the start goes through a non-activity context. If no app can view the file, a toast is
     * shown.
     */
    final void openDebugLog() {
        File debugLogFile = ExceptionLogger.getLogFile();
        if (debugLogFile != null) {
            Uri uri = Uri.fromFile(debugLogFile);

            String type = URLConnection.guessContentTypeFromName(uri.toString());

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(uri, type);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException nfe) {
                Toast.makeText(context, "No handler for this type of file.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the log file as an attachment stream through a chooser, started from the fragment so
     * no new-task flag is needed. Does nothing when there is no log file.
     */
    final void emailDebugLog() {
        File debugLogFile = ExceptionLogger.getLogFile();

        if (debugLogFile != null) {
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Debug Log");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Debug Log");
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(debugLogFile));

            startActivity(Intent.createChooser(emailIntent, "Email debug log..."));
        }
    }

    /**
     * Shows the current values of the preferences in their summary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each branch reads the typed value with its resource default and stores it. String values
        // are parsed without a catch, so they must be whole numbers: "30" for the stationary
        // timeout becomes 30 seconds, and "15" for the event frequency becomes 15 minutes.
        if (key.equals(getString(ResourceIds.preference_debug_key))) {
            boolean value = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_debug));
            AppPreferences.setDebug(context, value);
        } else if (key.equals(getString(ResourceIds.preference_debug_command_alkon_key))) {
            boolean value = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_debug_command_alkon));
            userPrefs.setDebugCommandAlkon(value);
        } else if (key.equals(getString(ResourceIds.preference_debug_engine_rpm_threshold_key))) {
            String value = sharedPreferences.getString(key, getString(ResourceIds.preference_debug_engine_rpm_threshold));
            AppPreferences.setDebugEngineRpmThreshold(context, Integer.parseInt(value));
            updateEngineRpmSummary();
        } else if (key.equals(getString(ResourceIds.preference_debug_log_uncaught_exceptions_key))) {
            boolean value = sharedPreferences.getBoolean(key, false);
            userPrefs.setLogUncaughtExceptions(value);
            if (value) {
                // Uses the host activity; getActivity is non-null here because the listener is
                // registered only between onResume and onPause.
                CrashHandler.install(getActivity());
            } else {
                CrashHandler.uninstall();
            }
        } else if (key.equals(getString(ResourceIds.preference_debug_vehicle_stationary_timeout_secs_key))) {
            String value = sharedPreferences.getString(key, getString(ResourceIds.preference_debug_vehicle_stationary_timeout_secs));
            AppPreferences.setVehicleStationaryTimeout(context, Duration.standardSeconds(Long.parseLong(value)));
        } else if (key.equals(getString(ResourceIds.preference_debug_intermediate_event_frequency_min_key))) {
            String value = sharedPreferences.getString(key, getString(ResourceIds.preference_debug_intermediate_event_frequency_min));
            AppPreferences.setIntermediateEventFrequency(context, Duration.standardMinutes(Long.parseLong(value)));
        } else if (key.equals(getString(ResourceIds.preference_discard_invalid_facts_key))) {
            boolean value = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_discard_invalid_facts));
            userPrefs.setDiscardInvalidFacts(value);
        } else if (key.equals(getString(ResourceIds.preference_enable_edit_driving_time_key))) {
            boolean value = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_enable_edit_driving_time));
            userPrefs.setEditDrivingTimeEnabled(value);
        } else if (key.equals(getString(ResourceIds.preference_disable_lock_screen_key))) {
            boolean value = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_disable_lock_screen));
            userPrefs.setLockScreenDisabled(value);
        } else if (key.equals(getString(ResourceIds.preference_show_location_key))) {
            boolean value = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_show_location_activity));
            userPrefs.setShowLocationActivity(value);
        } else if (key.equals(getString(ResourceIds.preference_use_http_protocol_key))) {
            boolean value = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_use_http_protocol));
            AppPreferences.setUseHttpProtocol(context, value);
        } else {
            Log.e(logTag, "Unknown parameter (need to add): " + key);
        }

    }

    /**
     * Reads the stored threshold, not the list entry. For example, 500 gives "Vehicle considered
     * power off when engine rpm under 500 ".
     */
    private void updateEngineRpmSummary() {
        String key = getString(ResourceIds.preference_debug_engine_rpm_threshold_key);
        ListPreference preference = (ListPreference) findPreference(key);
        if (preference != null) {
            int threshold = AppPreferences.getDebugEngineRpmThreshold(context);
            preference.setSummary(
                    String.format("Vehicle considered power off when engine rpm under %s ",
                            threshold));
        }
    }

}

/*
 * Loads the communications preference screen for the active account and sets summaries for the
 * server name and port. While resumed, it listens to the screen's shared preferences. A change to
 * the port key is parsed and copied into the account's user preferences, and the port summary is
 * refreshed. Any other key is only logged as unhandled. The server summary is set once, in
 * onCreate.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.XmlIds;
import com.solnonia.vtlib.app.AccountSessionManager;

/**
 * Allows communication settings to be changed.
 */
public class CommunicationsPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Base context of the host activity, used to reach the session manager and the server name.
     */
    private Context context;
    private String logTag = getClass().getSimpleName();

    private IUserPreferences userPrefs;
    /**
     * Default shared preferences, which onSharedPreferenceChanged reads for the new port text.
     */
    private SharedPreferences sharedPrefs;

    /**
     * Called when fragment is created, will initialize all preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the fragment to be attached, since getActivity is dereferenced.
        context = getActivity().getBaseContext();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // The preferences must be added before the summary updates, which look them up by key.
        addPreferencesFromResource(XmlIds.preferences_communications);

        final AccountSessionManager appComponent = AccountSessionManager.getInstance(context);
        userPrefs = appComponent.getActiveAccount().getUserPrefs();

        updateServerSummary();
        updateServerPortSummary();
    }

    /**
     * Registered here and removed in onPause, so changes made while the fragment is not visible
     * are not handled.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener to show latest values on summary
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Reads the port from userPrefs, not from the edit text, so the summary shows the value that
     * was actually stored. For example, 8080 gives "Use server port: 8080".
     */
    private void updateServerPortSummary() {
        String key = getString(ResourceIds.preference_server_port_key);
        int port = userPrefs.getServerPort();

        EditTextPreference preference = (EditTextPreference) findPreference(key);
        if (preference != null) {
            preference.setSummary(String.format("Use server port: %1$s", port));
        }
    }

    /**
     * The summary is skipped when the key has no preference on this screen.
     */
    private void updateServerSummary() {
        String key = getString(ResourceIds.preference_server_key);
        String server = UserPreferenceUtils.getServerName(context);

        Preference preference = findPreference(key);
        if (preference != null) {
            preference.setSummary(server);
        }
    }

    /**
     * Shows the current values of the preferences in their summary.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The integer resource, turned into text, is used when the key has no stored value. Text
        // that is not a number, such as "80a", logs a warning and leaves the previous port in
        // userPrefs. The summary is refreshed either way and shows that previous port.
        if (key.equals(getString(ResourceIds.preference_server_port_key))) {
            int defaultPort = getResources().getInteger(IntegerRes.preference_server_port);
            String value = sharedPrefs.getString(key, String.valueOf(defaultPort));
            try {
                userPrefs.setServerPort(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                Log.w(logTag, "Invalid server port: " + value);
            }
            updateServerPortSummary();
        } else {
            Log.e(logTag, "Unknown parameter (need to add): " + key);
        }
    }
}

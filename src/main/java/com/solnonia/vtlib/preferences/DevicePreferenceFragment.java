/*
 * Shows the device settings screen and copies each edit into the active account's user
 * preferences. On creation it loads the screen from XML, fills the theme, font-style and
 * distance-unit lists, then sets every summary. The fill step has to come first, because the
 * summaries look up the current entry among those values. While the fragment is resumed, the
 * shared-preference listener takes each changed key, writes it to the account, and most branches
 * then request an incremental user-preference sync and refresh that key's summary. Theme and font
 * changes are saved through AppPreferences and re-styled by the host activity instead.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.XmlIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.EnumParser;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DevicePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String logTag = getClass().getSimpleName();

    /**
     * Application context taken in onCreate and passed to SyncRequester and AppPreferences.
     */
    private Context context;
    /**
     * Active account captured once in onCreate; all summaries read from, and all changes are
     * written to, this same instance.
     */
    private IVtAccount account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        account = AccountSessionManager.getInstance(context).getActiveAccount();

        // The preference screen must be inflated before any findPreference call below, or each
        // lookup returns null and that step is skipped.
        addPreferencesFromResource(XmlIds.preferences_device);

        // The lists must be filled before the summaries: initThemeSummary and initFontStyleSummary
        // call getEntry, which finds the stored value among the entry values set here.
        populateThemeEntries();
        populateFontStyleEntries();
        populateDistanceUnitEntries();

        updateDataRetentionSummary();
        updateUpdateIntervalSummary();
        initThemeSummary();
        initFontStyleSummary();
        updateDataDateSummary();
        updateDistanceSummary();
        updateVbusIntervalSummary();
    }

    /**
     * Shows each OdometerUnits label to the user but stores the constant's name. The listener
     * later turns that name back into the enum, so renaming a constant orphans saved values.
     */
    private void populateDistanceUnitEntries() {
        String key = getString(ResourceIds.preference_unit_of_distance_key);
        ListPreference ctrl = (ListPreference) findPreference(key);
        if (ctrl == null)
            return;

        OdometerUnits[] units = OdometerUnits.values();

        String[] entries = new String[units.length];
        String[] values = new String[units.length];

        for (int i = 0; i < units.length; i++) {
            entries[i] = units[i].getLabel();
            values[i] = units[i].name();
        }

        ctrl.setEntries(entries);
        ctrl.setEntryValues(values);
    }

    /**
     * Sets each theme's entry value to the resource entry name of the matching item in the
     * color_themes array, which is also the form the theme listener passes to
     * AppPreferences.setTheme.
     */
    private void populateThemeEntries() {
        String key = getString(ResourceIds.preference_theme_key);
        ListPreference ctrl = (ListPreference) findPreference(key);

        TypedArray colorThemes = getResources().obtainTypedArray(ArrayResourceIds.color_themes);
        String[] entries = new String[colorThemes.length()];

        for (int i = 0; i < entries.length; i++) {
            int resId = colorThemes.getResourceId(i, 0);
            entries[i] = getResources().getResourceEntryName(resId);
        }

        // A TypedArray must be recycled after use; entry names are copied out first.
        colorThemes.recycle();

        if (ctrl != null)
            ctrl.setEntryValues(entries);
    }

    /**
     * Sets the font-style entry values to the resource entry names of the four styles, in the
     * order small, normal, large, huge. Index 1 is therefore Normal, which initFontStyleSummary
     * relies on.
     */
    private void populateFontStyleEntries() {
        String key = getString(ResourceIds.preference_font_style_key);
        ListPreference ctrl = (ListPreference) findPreference(key);

        List<Integer> fontStyles = new ArrayList<Integer>();

        fontStyles.add(ResStyles.FontStyleSmall);
        fontStyles.add(ResStyles.FontStyleNormal);
        fontStyles.add(ResStyles.FontStyleLarge);
        fontStyles.add(ResStyles.FontStyleHuge);

        String[] entries = new String[fontStyles.size()];

        if (ctrl != null) {
            for (int i = 0; i < fontStyles.size(); i++)
                entries[i] = getResources().getResourceEntryName(fontStyles.get(i));

            ctrl.setEntryValues(entries);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration in onResume and removal in onPause are paired, so changes are handled only
        // while the screen is in the foreground.
        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    private void updateDistanceSummary() {
        // Reads the unit from the account rather than from the list control, so the summary
        // reflects what the listener last stored.
        String summary = String.format("Unit of Distance is set to %1$s ", account.getUserPrefs().getOdometerUnits().getLabel());
        String key = getString(ResourceIds.preference_unit_of_distance_key);
        ListPreference ctrl = (ListPreference) findPreference(key);

        if (ctrl != null)
            ctrl.setSummary(summary);
    }

    private void updateUpdateIntervalSummary() {
        int seconds = account.getUserPrefs().getApplicationUpdateInterval();
        // The interval is held in seconds and shown in whole minutes: 60 gives "every 1 minute"
        // and 300 gives "every 5 minutes".
        String summary = (seconds == 60) ? String.format("Update Application every %1$s minute", seconds / 60) : String.format(
                "Update Application every %1$s minutes", seconds / 60);
        String key = getString(ResourceIds.preference_application_update_interval_key);
        ListPreference ctrl = (ListPreference) findPreference(key);
        if (ctrl != null)
            ctrl.setSummary(summary);
    }

    private void updateDataRetentionSummary() {
        String key = getString(ResourceIds.preference_application_data_retention_days_key);
        ListPreference ctrl = (ListPreference) findPreference(key);
        if (ctrl != null)
            ctrl.setSummary("Retain data for the last " + ctrl.getEntry());
    }

    private void updateVbusIntervalSummary() {
        String key = getString(ResourceIds.preference_vbus_update_interval_key);
        ListPreference ctrl = (ListPreference) findPreference(key);

        if (ctrl == null)
            return;

        int seconds = account.getUserPrefs().getVbusUpdateInterval();

        // Below 60 the value is shown in seconds, otherwise in whole minutes: 30 gives "30
        // seconds", 60 gives "1 minute", 120 gives "2 minutes".
        if (seconds < 60)
            ctrl.setSummary(String.format("Update VBUS data every %1$s seconds", seconds));
        else if (seconds == 60)
            ctrl.setSummary(String.format("Update VBUS data every %1$s minute", seconds / 60));
        else
            ctrl.setSummary(String.format("Update VBUS data every %1$s minutes", seconds / 60));
    }

    private void updateDataDateSummary() {
        // The date comes from the account and is formatted month/day/year.
        DateTime date = account.getUserPrefs().getDataDate();
        DatePickerPreferenceDialog dialog = (DatePickerPreferenceDialog) findPreference(getString(ResourceIds.preference_data_date_key));

        if (dialog != null)
            dialog.setSummary(String.format("Request data for %1$s", date.toString("MM/dd/yyyy")));
    }

    private void initThemeSummary() {
        String key = getString(ResourceIds.preference_theme_key);
        ListPreference ctrl = (ListPreference) findPreference(key);

        if (ctrl != null) {
            // With no matching entry, the first theme is selected and stored. This happens in
            // onCreate before the listener is registered in onResume, so the write does not come
            // back through onSharedPreferenceChanged.
            if (ctrl.getEntry() == null) {
                ctrl.setValueIndex(0);
                ctrl.setSummary(ctrl.getEntries()[0]);
            } else {
                ctrl.setSummary(ctrl.getEntry());
            }
        }
    }

    private void initFontStyleSummary() {
        String key = getString(ResourceIds.preference_font_style_key);
        ListPreference ctrl = (ListPreference) findPreference(key);

        if (ctrl != null) {
            // The default is index 1, the Normal style given the order set in
            // populateFontStyleEntries, which matches the FontStyleNormal fallback the listener
            // uses.
            if (ctrl.getEntry() == null) {
                ctrl.setValueIndex(1);
                ctrl.setSummary(ctrl.getEntries()[1]);
            } else {
                ctrl.setSummary(ctrl.getEntry());
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every branch that triggers a sync uses an incremental user-preference sync for the whole
        // account.
        SyncRequestType requester = SyncRequestType.INCREMENTAL_SYNC;

        // Keys are matched against resource strings on each change. List values arrive as strings,
        // and numeric ones are parsed with Integer.parseInt.
        if (key.equals(getString(ResourceIds.preference_application_update_interval_key))) {
            String interval = sharedPreferences.getString(key, getString(ResourceIds.preference_application_update_interval));
            account.getUserPrefs().setApplicationUpdateInterval(Integer.parseInt(interval));
            SyncRequester.getInstance(context).requestUserPreferenceSync(requester, account);
            updateUpdateIntervalSummary();
        } else if (key.equals(getString(ResourceIds.preference_data_date_key))) {
            // Only the summary is refreshed; the date shown is read from the account, not from the
            // changed preference.
            updateDataDateSummary();
        } else if (key.equals(getString(ResourceIds.preference_data_use_current_day_key))) {
            // nothing to do for this key

        } else if (key.equals(getString(ResourceIds.preference_include_battery_level_data_key))) {
            boolean send = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_include_battery_level_data));
            account.getUserPrefs().setIncludeBatteryLevelData(send);
            SyncRequester.getInstance(context).requestUserPreferenceSync(requester, account);
        } else if (key.equals(getString(ResourceIds.preference_keep_screen_on_key))) {
            boolean keepOn = sharedPreferences.getBoolean(key, getResources().getBoolean(PreferenceIds.preference_keep_screen_on));
            account.getUserPrefs().setKeepScreenOn(keepOn);
            SyncRequester.getInstance(context).requestUserPreferenceSync(requester, account);
        } else if (key.equals(getString(ResourceIds.preference_unit_of_distance_key))) {
            String unit = sharedPreferences.getString(key, getString(ResourceIds.preference_unit_of_distance));
            // Converts the stored constant name back to OdometerUnits, passing MILES as the
            // fallback, then syncs and recalculates the driver daily record from the new
            // preferences.
            account.getUserPrefs().setOdometerUnits(EnumParser.parseEnum(OdometerUnits.class, unit, OdometerUnits.MILES));
            SyncRequester.getInstance(context).requestUserPreferenceSync(requester, account);
            DriverDailyUtils.updateDriverDailyFromPrefs(account);
            updateDistanceSummary();
        } else if (key.equals(getString(ResourceIds.preference_application_data_retention_days_key))) {
            String days = sharedPreferences.getString(key, getString(ResourceIds.preference_application_data_retention_days));
            account.getUserPrefs().setApplicationDataRetentionDays(Integer.parseInt(days));
            SyncRequester.getInstance(context).requestUserPreferenceSync(requester, account);
            updateDataRetentionSummary();
        } else if (key.equals(getString(ResourceIds.preference_theme_key))) {
            // Falls back to the entry name of DefaultColorScheme. The host must be an
            // AppPreferencesActivity, because the activity is cast and restarted so the new theme
            // takes effect.
            String themeName = sharedPreferences.getString(key, getResources().getResourceEntryName(ResStyles.DefaultColorScheme));

            AppPreferences.setTheme(context, themeName);

            initThemeSummary();

            ((AppPreferencesActivity) getActivity()).restartActivity();

        } else if (key.equals(getString(ResourceIds.preference_font_style_key))) {
            String fontStyleName = sharedPreferences.getString(key, getResources().getResourceEntryName(ResStyles.FontStyleNormal));

            // The font style is saved and the host activity's applyTheme is called without a
            // restart.
            AppPreferences.setFontStyle(context, fontStyleName);

            initFontStyleSummary();

            ((AppPreferencesActivity) getActivity()).applyTheme();

        } else {
            // Any key not listed above is only logged, so a new preference on this screen needs
            // its own branch here.
            Log.e(logTag, "Unknown parameter (need to add): " + key);
        }

    }

}

/*
 * Reads per-user settings from the UserPreferenceDao store and moves settings between that store
 * and the app's default SharedPreferences. The getUser* helpers look up a row by user id and by
 * the resource string that preferenceKeyId names, returning the caller's default when no row
 * exists. getDataRetentionDays, isDataUseCurrentDay and getDataDate build on those helpers.
 * clearPreferences removes a fixed list of keys from the default preferences.
 * copyAccountPreferences writes every stored row of an account's user into the default
 * preferences, so readers such as AppPreferences see that user's values.
 */
package com.solnonia.vtlib.preferences;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;

import org.joda.time.DateTime;

import java.util.List;

public class UserPreferenceUtils {

    /**
     * A new DAO is created on each call, and the default is returned only when the user has no row
     * for the key.
     */
    public static boolean getUserBoolean(Context context, long userId, int preferenceKeyId, boolean defaultValue) {
        boolean result = defaultValue;

        UserPreferenceDao dao = new UserPreferenceDao(context);
        IUserPreference up = dao.getPreference(userId, context.getResources().getString(preferenceKeyId));

        if (up != null) result = up.getBoolVal();

        return result;
    }

    public static String getUserString(Context context,  long userId, int preferenceKeyId, String defaultValue) {
        String result = defaultValue;

        UserPreferenceDao dao = new UserPreferenceDao(context);
        IUserPreference up = dao.getPreference(userId, context.getResources().getString(preferenceKeyId));

        if (up != null) result = up.getStringVal();

        return result;
    }

    public static long getUserLong(Context context,  long userId, int preferenceKeyId, long defaultValue) {
        long result = defaultValue;

        UserPreferenceDao dao = new UserPreferenceDao(context);
        IUserPreference up = dao.getPreference(userId, context.getResources().getString(preferenceKeyId));

        if (up != null) result = up.getLongVal();

        return result;
    }

    /**
     * Returns the server name from the resource only; no per-user row or shared preference is
     * consulted.
     */
    public static String getServerName(Context context) {
        Resources res = context.getResources();
        return res.getString(ResourceIds.preference_server);
    }

    /**
     * The value is stored as text. A stored or default string that is not a whole number makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public static int getDataRetentionDays(Context context, long userId) {
        Resources res = context.getResources();

        String value = UserPreferenceUtils.getUserString(
                context,
                userId,
                ResourceIds.preference_application_data_retention_days_key,
                res.getString(ResourceIds.preference_application_data_retention_days)
        );

        return Integer.parseInt(value);
    }

    // Data date
    public static DateTime getDataDate(Context context, long userId) {
        // When the current-day flag is set, returns today at 00:00 in the default time zone.
        // Otherwise it returns the stored epoch milliseconds, and a missing row gives 0, which is
        // the Unix epoch.
        return isDataUseCurrentDay(context, userId) ?
                DateTime.now().withTime(0, 0, 0, 0) :
                new DateTime(getUserLong(context, userId, ResourceIds.preference_data_date_key, 0L));
    }

    /**
     * When the user has no row for this flag, the boolean resource supplies the default.
     */
    public static boolean isDataUseCurrentDay(Context context, long userId) {
        Resources res = context.getResources();
        return UserPreferenceUtils.getUserBoolean(
                context,
                userId,
                ResourceIds.preference_data_use_current_day_key,
                res.getBoolean(PreferenceIds.preference_data_date_use_current_day)
        );
    }

    /** Removes these preferences from the default shared preferences. */
    public static void clearPreferences(Context context) {
        // All removals go into one editor and are written with commit. Unlike the apply used
        // elsewhere, commit writes synchronously, so the listed keys are gone from storage when
        // this method returns. Keys not in the list are left as they are.
        Resources r = context.getResources();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sharedPrefs.edit();

        e.remove(r.getString(ResourceIds.preference_application_update_interval_key))
        .remove(r.getString(ResourceIds.preference_application_data_retention_days_key))
        .remove(r.getString(ResourceIds.key_prefs_cargo))
        .remove(r.getString(ResourceIds.key_prefs_cycle_ca))
        .remove(r.getString(ResourceIds.key_prefs_cycle_usa))
        .remove(r.getString(ResourceIds.preference_data_date_key))
        .remove(r.getString(ResourceIds.preference_data_use_current_day_key))
        .remove(r.getString(ResourceIds.preference_debug_command_alkon_key))
        .remove(r.getString(ResourceIds.preference_debug_log_uncaught_exceptions_key))
        .remove(r.getString(ResourceIds.preference_debugging_features_key))
        .remove(r.getString(ResourceIds.preference_device_type_key))
        .remove(r.getString(ResourceIds.preference_discard_invalid_facts_key))
        .remove(r.getString(ResourceIds.preference_gcm_app_version_key))
        .remove(r.getString(ResourceIds.key_prefs_home_terminal_street))
        .remove(r.getString(ResourceIds.key_prefs_home_terminal_city))
        .remove(r.getString(ResourceIds.key_prefs_home_terminal_state))
        .remove(r.getString(ResourceIds.key_prefs_home_terminal_zipcode))
        .remove(r.getString(ResourceIds.key_prefs_home_terminal_phone))
        .remove(r.getString(ResourceIds.key_prefs_home_terminal_timezone))
        .remove(r.getString(ResourceIds.key_prefs_home_terminal_timezone_default))
        .remove(r.getString(ResourceIds.preference_hos_driver_edit_enabled_key))
        .remove(r.getString(ResourceIds.preference_keep_screen_on_key))
        .remove(r.getString(ResourceIds.key_prefs_main_office_street))
        .remove(r.getString(ResourceIds.key_prefs_main_office_city))
        .remove(r.getString(ResourceIds.key_prefs_main_office_state))
        .remove(r.getString(ResourceIds.key_prefs_main_office_zipcode))
        .remove(r.getString(ResourceIds.key_prefs_main_office_phone))
        .remove(r.getString(ResourceIds.key_prefs_ca_use_off_duty_deferral))
        .remove(r.getString(ResourceIds.key_prefs_start_time_of_day))
        .remove(r.getString(ResourceIds.preference_enable_edit_driving_time_key))
        .remove(r.getString(ResourceIds.preference_disable_lock_screen_key))
        .remove(r.getString(ResourceIds.preference_password_key))
        .remove(r.getString(ResourceIds.preference_server_password_changed_key))
        .remove(r.getString(ResourceIds.preference_server_key))
        .remove(r.getString(ResourceIds.preference_show_alerts_key))
        .remove(r.getString(ResourceIds.preference_show_assets_key))
        .remove(r.getString(ResourceIds.preference_show_camera_key))
        .remove(r.getString(ResourceIds.preference_show_command_alkon_key))
        .remove(r.getString(ResourceIds.preference_show_debugging_features_key))
        .remove(r.getString(ResourceIds.preference_show_insp_key))
        .remove(r.getString(ResourceIds.preference_show_jobsite_key))
        .remove(r.getString(ResourceIds.preference_show_location_key))
        .remove(r.getString(ResourceIds.preference_show_map_key))
        .remove(r.getString(ResourceIds.preference_show_panic_key))
        .remove(r.getString(ResourceIds.preference_show_mileage_key))
        .remove(r.getString(ResourceIds.preference_show_workorder_key))
        .remove(r.getString(ResourceIds.preference_stay_awake_key))
        .remove(r.getString(ResourceIds.key_prefs_start_time_of_day))
        .remove(r.getString(ResourceIds.key_prefs_trailer_license_number))
        .remove(r.getString(ResourceIds.preference_unit_of_distance_key))
        .remove(r.getString(ResourceIds.preference_workorder_display_all_users_key))
        .remove(r.getString(ResourceIds.preference_workorder_display_all_days_key));

        e.commit();
    }

    /** Copy all stored preferences of the account's user to the default shared preferences. */
    public static void copyAccountPreferences(Context context, Account account) {
        // Each row is written with its own editor and apply. Stored rows overwrite any existing
        // value under the same key. Keys the user has no row for keep whatever the default
        // preferences already held; clearPreferences is what removes the listed keys.
        long userId = AccountUtils.getUserId(context, account);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        UserPreferenceDao dao = new UserPreferenceDao(context);
        List<IUserPreference> prefs = dao.findAllForUser(userId);

        for (IUserPreference pref : prefs) {

            // The row's declared type selects the setter, and that in turn decides which getter a
            // reader must use: booleans and longs are stored natively, strings as text.
            switch(pref.getPrefType()) {
                case BOOL_PREF:
                   sharedPrefs.edit().putBoolean(pref.getKey(), pref.getBoolVal()).apply();
                   break;
                case STRING_PREF:
                    sharedPrefs.edit().putString(pref.getKey(), pref.getStringVal()).apply();
                    break;
                case INT_PREF:
                    // Stored as text, the form the settings screens and AppPreferences.getInt read.
                    sharedPrefs.edit().putString(pref.getKey(), String.valueOf(pref.getIntVal())).apply();
                    break;
                case LONG_PREF:
                    sharedPrefs.edit().putLong(pref.getKey(), pref.getLongVal()).apply();
                    break;
                // A row of any other type is logged and skipped, leaving its key unchanged in the
                // default preferences.
                default:
                    Log.e("VtPreferences", "Error - not reached");
                    break;
            }

        }

    }
}

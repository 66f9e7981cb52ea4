/*
 * Static accessors over the app's default SharedPreferences, plus a few that go through the
 * Android AccountManager for the current account's token and password. Keys are built from string
 * resources looked up at call time, and most defaults also come from resources, so a getter and
 * its setter stay paired only because they share the same resource id. A small set of private
 * helpers does the actual reads and writes. Every write uses apply, so it is queued and may not be
 * on disk when the setter returns. Integers are stored as text, while longs and booleans keep
 * their native types, so a key must be read with the helper that matches the one that wrote it.
 */
package com.solnonia.vtlib.preferences;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;

import org.joda.time.Duration;

public class AppPreferences {

    /**
     * Returns the ACCOUNT_TOKEN user-data entry of the current account. The result is null when
     * there is no current account or the entry was never set.
     */
    public static String getAccountToken(Context context) {
        AccountManager am = AccountManager.get(context);
        String authToken = null;
        Account currentAccount = AccountUtils.getCurrentAccount(context);

        if(currentAccount != null) {
            authToken = am.getUserData(currentAccount, "ACCOUNT_TOKEN");
        }

        return authToken;
    }

    /**
     * The default applies only when the key is absent. A key stored under another type makes
     * SharedPreferences throw ClassCastException rather than fall back.
     */
    private static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(key, defaultValue);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Reads an int that putInt stored as decimal text. Any failure returns defaultValue:
     * non-numeric text such as "abc" fails in parseInt, and a key stored under another type fails
     * in getString with ClassCastException.
     */
    private static int getInt(Context context, String key, int defaultValue) {
        int value;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            String prefValueStr = sharedPrefs.getString(key, String.valueOf(defaultValue));
            value = Integer.parseInt(prefValueStr);
        } catch (Exception e) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * The int is written as text so that getInt can read it back. Writing it with the editor's
     * putInt would make getString throw in getInt, so every later read would fall back to the
     * default.
     */
    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    /**
     * Unlike ints, longs are kept in native long form, so these keys must be written with putLong.
     */
    private static long getLong2(Context context, String key, long defaultValue) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getLong(key, defaultValue);
    }

    private static void putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static String getString2(Context context, String key, String defaultValue) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getString(key, defaultValue);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * This getter and the other MAC address and PIN getters return the empty-string resource when
     * nothing has been saved, so an unset value comes back as that string rather than null.
     */
    public static String getCalAmp4230MacAddress(Context context) {
        Resources res = context.getResources();
        return AppPreferences.getString2(
                context,
                res.getString(ResourceIds.preference_bluetooth_calamp4230_mac_address_key),
                res.getString(ResourceIds.empty_string)
        );

    }

    public static void setCalAmp4230MacAddress(Context context, String value) {
        putString(context, context.getResources().getString(ResourceIds.preference_bluetooth_calamp4230_mac_address_key), value);
    }

    public static String getGeometrisMacAddress(Context context) {
        Resources res = context.getResources();
        return AppPreferences.getString2(
                context,
                res.getString(ResourceIds.preference_bluetooth_geometris_mac_address_key),
                res.getString(ResourceIds.empty_string)
        );

    }

    public static void setGeometrisMacAddress(Context context, String value) {
        putString(context, context.getResources().getString(ResourceIds.preference_bluetooth_geometris_mac_address_key), value);
    }

    /**
     * When the flag has never been set, the boolean resource supplies the default.
     */
    public static boolean isDebug(Context context) {
        Resources res = context.getResources();
        return getBoolean2(context, res.getString(ResourceIds.preference_debug_key), res.getBoolean(PreferenceIds.preference_debug));
    }

    /**
     * The default is a string resource parsed here. Only the stored value is guarded by getInt, so
     * a non-numeric default resource would throw NumberFormatException.
     */
    public static int getDebugEngineRpmThreshold(Context context) {
        Resources res = context.getResources();
        String strDefault = res.getString(ResourceIds.preference_debug_engine_rpm_threshold);
        int defaultValue = Integer.parseInt(strDefault);
        return getInt(context, res.getString(ResourceIds.preference_debug_engine_rpm_threshold_key), defaultValue);
    }

    public static void setDebugEngineRpmThreshold(Context context, int value) {
        putInt(context, context.getResources().getString(ResourceIds.preference_debug_engine_rpm_threshold_key), value);
    }

    public static void setDebug(Context context, boolean value) {
        putBoolean(context, context.getResources().getString(ResourceIds.preference_debug_key), value);
    }

    public static void setEulaAccepted(Context context, boolean value) {
        putBoolean(context, context.getResources().getString(ResourceIds.preference_eula_accepted_key), value);
    }

    public static boolean isEulaAccepted(Context context) {
        Resources res = context.getResources();
        return getBoolean2(
                context,
                res.getString(ResourceIds.preference_eula_accepted_key),
                res.getBoolean(PreferenceIds.preference_eula_accepted)
        );
    }

    /**
     * Resolves the saved style name to a style resource id in this app's package. With nothing
     * saved, the entry name of FontStyleNormal is used, which resolves back to that style. A saved
     * name that matches no style makes getIdentifier return 0, and the method then returns
     * FontStyleNormal instead of an invalid id.
     */
    public static int getFontStyle(Context context) {
        int result;
        Resources res = context.getResources();
        String defaultStyle = res.getResourceEntryName(ResStyles.FontStyleNormal);

        int argument = res.getIdentifier(
                getString2(context, res.getString(ResourceIds.preference_font_style_key), defaultStyle),
                "style",
                context.getPackageName()
        );

        if (argument != 0) result = argument;
        else result = ResStyles.FontStyleNormal;

        return result;
    }

    /**
     * Expects a style resource entry name, the form getFontStyle resolves. Any other text is
     * treated as unknown and read back as the normal style.
     */
    public static void setFontStyle(Context context, String fontStyleName) {
        putString(context, context.getResources().getString(ResourceIds.preference_font_style_key), fontStyleName);
    }

    /**
     * The default here is a literal empty string, not a resource.
     */
    public static String getGcmRegistrationId(Context context) {
        return getString2(
                context,
                context.getResources().getString(ResourceIds.preference_gcm_registration_id_key),
                ""
        );
    }

    public static void setGcmRegistrationId(Context context, String regId) {
        putString(context, context.getResources().getString(ResourceIds.preference_gcm_registration_id_key), regId);
    }

    public static void setHelpPageLastCacheDate(Context context, long date) {
        putLong(context, context.getResources().getString(ResourceIds.preference_help_page_last_cache_date), date);
    }

    /**
     * Returns 0 until setHelpPageLastCacheDate has stored a value.
     */
    public static long getHelpPageLastCacheDate(Context context) {
        return getLong2(context, context.getResources().getString(ResourceIds.preference_help_page_last_cache_date), 0L);
    }

    /**
     * The password is kept by the account system, not in shared preferences. setPassword2 writes
     * it through AccountManager for the account that AccountUtils reports as current.
     */
    public static String getPassword(Context context) {
        return AccountUtils.getCurrentPassword(context);
    }

    public static void setPassword2(Context context, String value) {
        Account currentAccount = AccountUtils.getCurrentAccount(context);
        AccountManager am = AccountManager.get(context);

        am.setPassword(currentAccount, value);
    }

    public static boolean isFreeRegistrationSupported(Context context) {
        Resources res = context.getResources();
        return getBoolean2(
                context,
                res.getString(ResourceIds.preference_support_free_registration_key),
                res.getBoolean(PreferenceIds.preference_support_free_registration)
        );
    }

    /**
     * setTheme and getColorScheme share one key. The saved value is a style entry name, which
     * getColorScheme resolves the same way getFontStyle does, falling back to DefaultColorScheme
     * when no style matches.
     */
    public static void setTheme(Context context, String value) {
        putString(context, context.getResources().getString(ResourceIds.preference_theme_key), value);
    }

    public static int getColorScheme(Context context) {
        int result;
        Resources res = context.getResources();
        String defaultScheme = res.getResourceEntryName(ResStyles.DefaultColorScheme);
        String schemeName = getString2(context, res.getString(ResourceIds.preference_theme_key), defaultScheme);

        int argument = res.getIdentifier(schemeName, "style", context.getPackageName());

        if (argument != 0) result = argument;
        else result = ResStyles.DefaultColorScheme;

        return result;
    }

    public static boolean isDayNightModeAuto(Context context) {
        Resources res = context.getResources();
        return getBoolean2(
                context,
                res.getString(ResourceIds.preference_day_night_mode_auto_key),
                res.getBoolean(PreferenceIds.preference_day_night_mode_auto_default)
        );
    }

    /**
     * Returns only the scheme word: "http" when the flag is on and "https" otherwise. With the
     * flag unset, the boolean resource decides.
     */
    public static String getHttpProtocol(Context context) {
        Resources res = context.getResources();
        boolean useHttpProtocol = getBoolean2(
                context,
                res.getString(ResourceIds.preference_use_http_protocol_key),
                res.getBoolean(PreferenceIds.preference_use_http_protocol)
        );

        return useHttpProtocol ? "http" : "https";
    }

    /**
     * The value is stored as whole seconds in text form. The default is a string resource parsed
     * outside getInt's error handling.
     */
    public static Duration getVehicleStationaryTimeout(Context context) {
        Resources res = context.getResources();
        int value = getInt(
                context,
                res.getString(ResourceIds.preference_debug_vehicle_stationary_timeout_secs_key),
                Integer.parseInt(res.getString(ResourceIds.preference_debug_vehicle_stationary_timeout_secs))
        );

        return Duration.standardSeconds(value);
    }

    /**
     * Fractions are dropped: a Duration of 90.5 seconds is saved as 90 and read back as 90
     * seconds.
     */
    public static void setVehicleStationaryTimeout(Context context, Duration d) {
        putInt(context, context.getResources().getString(ResourceIds.preference_debug_vehicle_stationary_timeout_secs_key), (int)d.getStandardSeconds());
    }

    /**
     * Works like the stationary timeout, but in whole minutes.
     */
    public static Duration getIntermediateEventFrequency(Context context) {
        Resources res = context.getResources();
        int value = getInt(
                context,
                res.getString(ResourceIds.preference_debug_intermediate_event_frequency_min_key),
                Integer.parseInt(res.getString(ResourceIds.preference_debug_intermediate_event_frequency_min))
        );

        return Duration.standardMinutes(value);
    }

    /**
     * Truncates to whole minutes: a Duration of 150 seconds is saved as 2 and read back as 2
     * minutes.
     */
    public static void setIntermediateEventFrequency(Context context, Duration d) {
        putInt(context, context.getResources().getString(ResourceIds.preference_debug_intermediate_event_frequency_min_key), (int)d.getStandardMinutes());
    }

    public static void setUseHttpProtocol(Context context, boolean value) {
        putBoolean(context, context.getResources().getString(ResourceIds.preference_use_http_protocol_key), value);
    }

    /**
     * Reads an enum constant name. setVbusDevice writes value.name(), so the getter and setter
     * round-trip.
     */
    public static VbusAdapterType getVbusDevice(Context context) {

        VbusAdapterType result;
        Resources res = context.getResources();
        String deviceStr = getString2(
                context,
                res.getString(ResourceIds.preference_vbus_device_key),
                res.getString(ResourceIds.preference_vbus_device)
        );

        result = EnumParser.parseEnum(VbusAdapterType.class, deviceStr, VbusAdapterType.CalAmpLmu4225);

        return result;
    }

    public static void setVbusDevice(Context context, VbusAdapterType value) {
        putString(context, context.getResources().getString(ResourceIds.preference_vbus_device_key), value.name());
    }

    public static boolean isVbusDeviceEnabled(Context context) {
        Resources res = context.getResources();
        return getBoolean2(
                context,
                res.getString(ResourceIds.preference_vbus_device_enabled_key),
                res.getBoolean(PreferenceIds.preference_vbus_device_enabled)
        );
    }

    public static void setVbusDeviceEnabled(Context context, boolean enabled) {
        putBoolean(
                context,
                context.getResources().getString(ResourceIds.preference_vbus_device_enabled_key),
                enabled
        );


    }

    public static String getWifiDirectMacAddress(Context context) {
        Resources res = context.getResources();
        return getString2(
                context,
                res.getString(ResourceIds.preference_wifi_direct_mac_address_key),
                res.getString(ResourceIds.empty_string)
        );
    }

    public static void setWifiDirectMacAddress(Context context, String macAddress) {
        Resources res = context.getResources();
        putString(
                context, 
                res.getString(ResourceIds.preference_wifi_direct_mac_address_key), 
                macAddress
        );
    }

    public static String getWifiDirectPinDigits(Context context) {
        Resources res = context.getResources();
        return getString2(
                context,
                res.getString(ResourceIds.preference_wifi_direct_pin_digits_key),
                res.getString(ResourceIds.empty_string)
        );
    }

    public static void setWifiDirectPinDigits(Context context, String pinDigits) {
        Resources res = context.getResources();
        putString(
                context, 
                res.getString(ResourceIds.preference_wifi_direct_pin_digits_key), 
                pinDigits
        );
    }

    /**
     * A missing key reads as Long.MIN_VALUE. That value, and any stored zero or negative id, is
     * reported as null. For example, a stored 0 gives null and a stored 42 gives 42.
     */
    public static Long getVehicleAssetId(Context context) {
        Resources res = context.getResources();
        Long result = getLong2(
                context,
                res.getString(ResourceIds.key_prefs_vehicle_asset_id),
                Long.MIN_VALUE
        );

        if (result <= 0) result = null;

        return result;
    }

    /**
     * Returns -1 when no id has been saved. Unlike getVehicleAssetId, this method returns its
     * sentinel as it is.
     */
    public static long getSolnoniaAccountId(Context context) {
        Resources res = context.getResources();
        return getLong2(
                context,
                res.getString(ResourceIds.preference_solnonia_account_id_key),
                -1L
        );
    }

    public static void setSolnoniaAccountId(Context context, long solnoniaAccountId) {
        Resources res = context.getResources();
        putLong(
                context, 
                res.getString(ResourceIds.preference_solnonia_account_id_key), 
                solnoniaAccountId
        );
    }

    /**
     * The default false is a literal here, not a resource.
     */
    public static boolean isCloseAppOnLogout(Context context) {
        Resources res = context.getResources();
        return getBoolean2(
                context,
                res.getString(ResourceIds.preference_close_app_on_logout_key),
                false
        );
    }

    public static void setCloseAppOnLogout(Context context, boolean value) {
        Resources res = context.getResources();
        putBoolean(
                context,
                res.getString(ResourceIds.preference_close_app_on_logout_key),
                value
        );
    }

    /**
     * The key is the resource prefix followed by the account name, so each account has its own
     * flag. The context comes from VtApplication.getInstance() rather than from a parameter.
     */
    public static void setPersonalUseWarningDialogShown(IVtAccount vtAccount, boolean shown) {
        Context context = VtApplication.getInstance();
        Resources res = context.getResources();
        String key = res.getString(ResourceIds.preference_show_personal_use_warning_dialog) + vtAccount.getAccountName();
        putBoolean(context, key, shown);
    }

    /**
     * An account with no saved flag reads as true, that is, as if the dialog had already been
     * shown.
     */
    public static boolean isPersonalUseWarningDialogShown(IVtAccount vtAccount) {
        Context context = VtApplication.getInstance();
        Resources res = context.getResources();

        String key = res.getString(ResourceIds.preference_show_personal_use_warning_dialog) + vtAccount.getAccountName();
        return getBoolean2(context, key, true);
    }

    public static void setVbusShowDisconnectedNotification(Context context, boolean value) {
        putBoolean(
        context,
            context.getResources().getString(ResourceIds.preference_vbus_show_disconnected_notif_key),
            value
        );
    }

    /**
     * The default false is a literal here, not a resource.
     */
    public static boolean isVbusShowDisconnectedNotification(Context context) {
        return getBoolean2(
                context,
                context.getResources().getString(ResourceIds.preference_vbus_show_disconnected_notif_key),
                false
        );
    }

    public static boolean isNotificationSoundDisabled(Context context) {
        Resources res = context.getResources();
        return getBoolean2(context, res.getString(ResourceIds.preference_disable_notification_sound_key), res.getBoolean(PreferenceIds.preference_disable_notification_sound));
    }

}

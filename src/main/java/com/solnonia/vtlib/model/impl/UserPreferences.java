/*
 * Holds one user's settings in memory, loading every value once at construction from a per-user
 * preference store and writing each change straight back through a typed helper. Each value is
 * looked up by a key string taken from app resources. When the store has no row, the default comes
 * from resources, account properties or a literal. Setters assign the field first and then persist
 * it; a write the store accepts for the primary user is also copied into the app's default shared
 * preferences. Reads after construction come only from fields, so changes made to the store by
 * other means are not seen by an existing instance. The cycle accessors dispatch on region, and
 * the password goes through the Android account manager instead of the store.
 */
package com.solnonia.vtlib.model.impl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.EnumParser;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * An instance is bound to one userId for its whole life: userId is set only in the constructor,
 * and every store read and write passes it as the row owner.
 */
public class UserPreferences implements IUserPreferences {
    /**
     * Used both to turn each key's resource id into its string key and to read the resource
     * defaults used when the store has no row.
     */
    private Resources res;
    /**
     * Application context taken from the constructor argument; it is handed to the DAO,
     * AccountProperties, AccountUtils, AccountManager and PreferenceManager.
     */
    private Context appContext;
    /**
     * Owner id passed with every DAO lookup and write, so two instances with different ids read
     * and write separate rows under the same key strings.
     */
    private long userId;
    private String username;
    /**
     * Gates the copy into default shared preferences in each set helper; when false, values reach
     * only the per-user store.
     */
    private boolean isPrimary;

    private int applicationDataRetentionDays;
    private int applicationUpdateInterval;
    private boolean autoLoadTrackingOn;
    private Cargo cargo;
    private String carrier;
    private String carrierUsDotNumber;
    private String cdlNumber;
    private String cdlIssuingState;
    private Cycle cycleCan;
    private Cycle cycleUsa;
    /**
     * Holds midnight of the load day if current-day mode was on at load, otherwise the stored
     * millis or the last value passed to setDataDate; getDataDate reads it only while current-day
     * mode is off.
     */
    private DateTime dataDate;
    private boolean debugCommandAlkon;
    private boolean discardInvalidFacts;
    private String deviceType;
    private boolean driverEditEnabled;
    private String driverFirstName;
    private String driverLastName;
    private String driverSignature;
    private boolean editDrivingTimeEnabled;
    private String exceptionRemarks;
    private boolean exemptDriver;
    private int gpsDesiredAccuracy;
    private int gpsLockTimeout;
    private int gpsUpdateInterval;
    private String homeTerminalCity;
    private String homeTerminalState;
    private String homeTerminalStreet;
    private DateTimeZone homeTerminalTimeZone;
    private String homeTerminalZip;
    /**
     * The getter hands out this same EnumSet object, which is mutable, so a caller that adds or
     * removes entries changes this field without persisting anything until setHosExceptions is
     * called.
     */
    private EnumSet<HosException> hosExceptions;
    private boolean includeAccelerationData;
    private boolean includeBatteryLevelData;
    private boolean includeGeocodedLocationData;
    private boolean includeWirelessNetworkData;
    private boolean isOffRoad;
    private boolean isPersonalConveyance;
    private boolean isYardMoves;
    private boolean keepScreenOn;
    private long lastSelectedTrailerFromServerId;
    private long lastSelectedVehicleFormServerId;
    private boolean logUncaughtExceptions;
    private boolean lockScreenDisabled;
    private String mechanicSignature;
    private String mainOfficeCity;
    private String mainOfficePhone;
    private String mainOfficeState;
    private String mainOfficeStreet;
    private String mMainOfficeZip;
    private String pdfReceiverEmail;
    private Region region;
    private boolean serverControlsSettings;
    private boolean serverPasswordChange;
    private int serverPort;
    private String server;
    private String shipmentDocsManifest;
    private String shippingDocsShipperCommodity;
    private boolean showCameraActivity;
    private boolean showAlertsActivity;
    private boolean showAssetsActivity;
    private boolean showCommandAlkonActivity;
    private boolean showDebuggingFeatures;
    private boolean showAllEvents;
    private boolean showDriverLogs;
    private boolean showInspActivity;
    private boolean showJobSiteActivity;
    private boolean showLocationActivity;
    private boolean showMapActivity;
    private boolean showMileageActivity;
    private boolean showPanicActivity;
    private boolean showPersonalConveyance;
    private boolean showWorkOrderActivity;
    private boolean showYardMoves;
    private boolean stayAwake;
    private LocalTime startTimeOfDay;
    private boolean trackingOn;
    private String trailerId;
    private String trailerLicenseNumber;
    private String truckId;
    private String truckLicenseNumber;
    private OdometerUnits odometerUnits;
    private int vbusSpeedThreshold;
    private int vbusUpdateInterval;
    /**
     * Decides whether getDataDate computes today's midnight on each call or returns the held
     * dataDate.
     */
    private boolean useDataDateCurrentDay;
    private boolean workOrderDisplayAllDays;
    private boolean workOrderDisplayAllUsers;
    private boolean workOrderDisplayClosed;
    private long mTrailerAssetId;
    private long mVehicleAssetId;
    private boolean canUseOffDutyDeferral;

    /**
     * Per-user store behind every get and set helper; each of its typed set calls reports whether
     * the write succeeded, and only then is shared preferences touched.
     */
    private UserPreferenceDao prefDbHelper;

    /**
     * Order matters here: appContext, res, userId and prefDbHelper must all be assigned before
     * initialize() runs, because every read there resolves its key through res and queries
     * prefDbHelper with userId.
     */
    public UserPreferences(Context context, long userId, String username,
                           boolean primaryUser) {
        appContext = context.getApplicationContext();
        res = appContext.getResources();

        this.userId = userId;
        this.username = username;
        this.isPrimary = primaryUser;

        prefDbHelper = new UserPreferenceDao(appContext);

        initialize();
    }

    /**
     * Fills every field from the store, one key at a time, using the typed get helpers. The helper
     * used for a key must match the one its setter writes with; for example, the retention days
     * are read as a string and parsed, and setApplicationDataRetentionDays writes them back as a
     * decimal string. Any exception here, such as a parse failure, propagates out of the
     * constructor.
     */
    private void initialize() {
        // Stored as text, then parsed. A stored "30" gives 30; a stored value that is not a
        // decimal integer makes Integer.parseInt throw NumberFormatException, so no instance is
        // built.
        applicationDataRetentionDays = Integer.parseInt(getString(
                ResourceIds.preference_application_data_retention_days_key,
                res.getString(ResourceIds.preference_application_data_retention_days)));

        applicationUpdateInterval = Integer.parseInt(getString(
                ResourceIds.preference_application_update_interval_key,
                res.getString(ResourceIds.preference_application_update_interval)));

        autoLoadTrackingOn = getBoolean(ResourceIds.preference_autoload_tracking_on_key,
                res.getBoolean(PreferenceIds.preference_autoload_tracking_on));

        // Defaults to the empty_string resource rather than a literal, unlike most other text
        // fields below that pass "".
        cdlNumber = getString(ResourceIds.key_prefs_cdl_number, res.getString(ResourceIds.empty_string));

        cdlIssuingState = getString(ResourceIds.key_prefs_cdl_issuing_state, res.getString(ResourceIds.empty_string));

        // Must be read before dataDate, since the next statement chooses between today's midnight
        // and the stored millis on this flag.
        useDataDateCurrentDay = getBoolean(
                ResourceIds.preference_data_use_current_day_key,
                res.getBoolean(PreferenceIds.preference_data_date_use_current_day));

        // With the flag on, the stored millis are not read at all: at 14:20 the field becomes
        // 00:00 of today in the default zone. With the flag off and no row, 0 millis gives the
        // epoch instant, shown in the default time zone.
        dataDate = useDataDateCurrentDay ? DateTime.now().withTime(0, 0, 0, 0) : new DateTime(getLong(
                ResourceIds.preference_data_date_key, 0L));

        // Read-only here: the class has a getter for device type but no setter, so the value
        // changes only through the store.
        deviceType = getString(ResourceIds.preference_device_type_key,
                res.getString(ResourceIds.preference_device_type));

        // Read with the int helper, matching setGpsDesiredAccuracy, which writes through setInt;
        // the resource default is a string and is parsed to int.
        gpsDesiredAccuracy = getInt(
                ResourceIds.preference_gps_desired_accuracy_key,
                Integer.parseInt(res.getString(ResourceIds.preference_gps_desired_accuracy)));

        // Same int storage as desired accuracy; its setter also writes through setInt.
        gpsLockTimeout = getInt(ResourceIds.preference_gps_lock_timeout_key,
                Integer.parseInt(res.getString(ResourceIds.preference_gps_lock_timeout)));

        // Unlike the other GPS values, this one is stored as text and parsed, matching
        // setGpsUpdateInterval, which writes String.valueOf of the int.
        gpsUpdateInterval = Integer.parseInt(getString(
                ResourceIds.preference_gps_update_interval_key,
                res.getString(ResourceIds.preference_gps_update_interval)));

        includeAccelerationData = getBoolean(
                ResourceIds.preference_include_acceleration_data_key,
                res.getBoolean(PreferenceIds.preference_include_acceleration_data));

        includeBatteryLevelData = getBoolean(
                ResourceIds.preference_include_battery_level_data_key,
                res.getBoolean(PreferenceIds.preference_include_battery_level_data));

        includeGeocodedLocationData = getBoolean(
                ResourceIds.preference_include_geocoded_location_data_key,
                res.getBoolean(PreferenceIds.preference_include_geocoded_location_data));

        includeWirelessNetworkData = getBoolean(
                ResourceIds.preference_include_wireless_network_data_key,
                res.getBoolean(PreferenceIds.preference_include_wireless_network_data));

        keepScreenOn = getBoolean(ResourceIds.preference_keep_screen_on_key,
                res.getBoolean(PreferenceIds.preference_keep_screen_on));

        // Taken from resources only, never from the store; there is no setter, so every instance
        // returns the same server string.
        server = res.getString(ResourceIds.preference_server);

        showCameraActivity = getBoolean(ResourceIds.preference_show_camera_key,
                res.getBoolean(PreferenceIds.preference_show_camera_activity));

        serverControlsSettings = getBoolean(
                ResourceIds.preference_server_controls_settings_key,
                res.getBoolean(PreferenceIds.preference_server_controls_settings));

        serverPasswordChange = getBoolean(
                ResourceIds.preference_server_password_changed_key,
                res.getBoolean(PreferenceIds.preference_server_password_changed));

        // Stored as an int; the default comes from an integer resource rather than a parsed
        // string.
        serverPort = getInt(ResourceIds.preference_server_port_key,
                res.getInteger(IntegerRes.preference_server_port));

        showAlertsActivity = getBoolean(ResourceIds.preference_show_alerts_key,
                res.getBoolean(PreferenceIds.preference_show_alert_activity));

        showAssetsActivity = getBoolean(ResourceIds.preference_show_assets_key,
                res.getBoolean(PreferenceIds.preference_show_asset_activity));

        showCommandAlkonActivity = getBoolean(
                ResourceIds.preference_show_command_alkon_key,
                res.getBoolean(PreferenceIds.preference_show_command_alkon_activity));

        showDebuggingFeatures = getBoolean(
                ResourceIds.preference_show_debugging_features_key,
                res.getBoolean(PreferenceIds.preference_show_debugging_features));

        showDriverLogs = getBoolean(ResourceIds.preference_show_driverlogs_key,
                res.getBoolean(PreferenceIds.preference_show_driverlogs_activity));

        showAllEvents = getBoolean(ResourceIds.preference_show_all_events_key,
                res.getBoolean(PreferenceIds.preference_show_all_events));

        showInspActivity = getBoolean(ResourceIds.preference_show_insp_key,
                res.getBoolean(PreferenceIds.preference_show_insp_activity));

        showJobSiteActivity = getBoolean(
                ResourceIds.preference_show_jobsite_key,
                res.getBoolean(PreferenceIds.preference_show_jobsite_activity));

        showLocationActivity = getBoolean(
                ResourceIds.preference_show_location_key,
                res.getBoolean(PreferenceIds.preference_show_location_activity));

        showMapActivity = getBoolean(ResourceIds.preference_show_map_key,
                res.getBoolean(PreferenceIds.preference_show_map_activity));

        showMileageActivity = getBoolean(
                ResourceIds.preference_show_mileage_key,
                res.getBoolean(PreferenceIds.preference_show_mileage_activity));

        showPanicActivity = getBoolean(ResourceIds.preference_show_panic_key,
                res.getBoolean(PreferenceIds.preference_show_panic_activity));

        showPersonalConveyance = getBoolean(
                ResourceIds.preference_show_personal_conveyance_key,
                res.getBoolean(PreferenceIds.preference_show_personal_conveyance));

        showWorkOrderActivity = getBoolean(
                ResourceIds.preference_show_workorder_key,
                res.getBoolean(PreferenceIds.preference_show_workorder_activity));

        showYardMoves = getBoolean(ResourceIds.preference_show_yard_moves_key,
                res.getBoolean(PreferenceIds.preference_show_yard_moves));

        stayAwake = getBoolean(ResourceIds.preference_stay_awake_key,
                res.getBoolean(PreferenceIds.preference_stay_awake));

        // Stored as text in LocalTime's ISO form. With no row the default is the string form of
        // midnight, which parses back to 00:00; a text the parser rejects throws and stops
        // construction.
        startTimeOfDay = LocalTime.parse(getString(
                ResourceIds.key_prefs_start_time_of_day,
                LocalTime.MIDNIGHT.toString()));

        trackingOn = getBoolean(ResourceIds.preference_tracking_on_key,
                res.getBoolean(PreferenceIds.preference_tracking_on));

        // The stored text is the enum constant name written by setOdometerUnits; EnumParser turns
        // it back into OdometerUnits, with MILES passed as the fallback argument.
        odometerUnits = EnumParser.parseEnum(OdometerUnits.class, getString(
                ResourceIds.preference_unit_of_distance_key,
                res.getString(ResourceIds.preference_unit_of_distance)),
                OdometerUnits.MILES);

        // Speed threshold and update interval below are both kept as text and parsed, matching
        // their setters that write String.valueOf.
        vbusSpeedThreshold = Integer.parseInt(getString(
                ResourceIds.preference_vbus_speed_threshold_key,
                res.getString(ResourceIds.preference_vbus_speed_threshold)));

        vbusUpdateInterval = Integer.parseInt(getString(
                ResourceIds.preference_vbus_update_interval_key,
                res.getString(ResourceIds.preference_vbus_update_interval)));

        workOrderDisplayAllDays = getBoolean(
                ResourceIds.preference_workorder_display_all_days_key,
                res.getBoolean(PreferenceIds.preference_workorder_display_all_days));

        workOrderDisplayAllUsers = getBoolean(
                ResourceIds.preference_workorder_display_all_users_key,
                res.getBoolean(PreferenceIds.preference_workorder_display_all_users));

        workOrderDisplayClosed = getBoolean(
                ResourceIds.preference_workorder_display_closed_key,
                res.getBoolean(PreferenceIds.preference_workorder_display_closed_workorders));

        debugCommandAlkon = getBoolean(
                ResourceIds.preference_debug_command_alkon_key,
                res.getBoolean(PreferenceIds.preference_debug_command_alkon));

        discardInvalidFacts = getBoolean(
                ResourceIds.preference_discard_invalid_facts_key,
                res.getBoolean(PreferenceIds.preference_discard_invalid_facts));

        logUncaughtExceptions = getBoolean(
                ResourceIds.preference_debug_log_uncaught_exceptions_key,
                res.getBoolean(PreferenceIds.preference_debug_log_uncaught_exceptions));

        lockScreenDisabled = getBoolean(
                ResourceIds.preference_disable_lock_screen_key,
                res.getBoolean(PreferenceIds.preference_disable_lock_screen));

        editDrivingTimeEnabled = getBoolean(
                ResourceIds.preference_enable_edit_driving_time_key,
                res.getBoolean(PreferenceIds.preference_enable_edit_driving_time));

        driverEditEnabled = getBoolean(
                ResourceIds.preference_hos_driver_edit_enabled_key,
                res.getBoolean(PreferenceIds.preference_hos_driver_edit_enabled));

        // A literal empty string is the default, so a user with no row gets "" rather than a
        // resource value.
        exceptionRemarks = getString(ResourceIds.key_prefs_hos_exception_remarks, "");

        // The stored text is produced by HosException.writeException in setHosExceptions and read
        // back here by parseException; the default text comes from a resource.
        hosExceptions = HosException.parseException(getString(
                ResourceIds.key_prefs_hos_exceptions,
                res.getString(ResourceIds.key_prefs_exceptions_default)));

        // Both name parts are trimmed on load only; the setters store whatever they are given, so
        // surrounding spaces passed to a setter stay in the field until the next construction.
        driverFirstName = getString(ResourceIds.key_prefs_driver_first_name, "").trim();

        driverLastName = getString(ResourceIds.key_prefs_driver_last_name, "").trim();

        driverSignature = getString(ResourceIds.key_prefs_driver_signature, "");

        // Literal false when no row exists; the class offers no setter for this flag.
        exemptDriver = getBoolean(ResourceIds.key_prefs_exempt_driver, false);

        homeTerminalCity = getString(ResourceIds.key_prefs_home_terminal_city, "");

        homeTerminalState = getString(ResourceIds.key_prefs_home_terminal_state, "");

        homeTerminalStreet = getString(ResourceIds.key_prefs_home_terminal_street, "");

        homeTerminalZip = getString(ResourceIds.key_prefs_home_terminal_zipcode, "");

        // A row may exist but hold an empty string, so the value is checked again in the next
        // statement instead of trusting this default.
        String htTimeZone = getString(
                ResourceIds.key_prefs_home_terminal_timezone,
                res.getString(ResourceIds.key_prefs_home_terminal_timezone_default));

        // TextUtils.isEmpty treats both null and "" as missing, falling back to the resource zone
        // id. An id unknown to Joda makes DateTimeZone.forID throw IllegalArgumentException during
        // construction. The zone is only stored in the field here; the process-wide default zone
        // is changed only by the setter.
        homeTerminalTimeZone = DateTimeZone.forID(TextUtils.isEmpty(htTimeZone) ?
                res.getString(ResourceIds.key_prefs_home_terminal_timezone_default) :
                htTimeZone);

        // Carrier and main office fields default to values read from the account through
        // AccountProperties, so with no stored row they mirror the account at construction time.
        carrier = getString(ResourceIds.key_prefs_carrier,
                AccountProperties.getCarrier(appContext));

        carrierUsDotNumber = getString(ResourceIds.key_prefs_carrier_us_dot_number,
                AccountProperties.getCarrierDotNumber(appContext));

        mainOfficeCity = getString(ResourceIds.key_prefs_main_office_city,
                AccountProperties.getMainOfficeCity(appContext));

        mainOfficePhone = getString(ResourceIds.key_prefs_main_office_phone,
                AccountProperties.getMainOfficePhone(appContext));

        mainOfficeState = getString(ResourceIds.key_prefs_main_office_state,
                AccountProperties.getMainOfficeState(appContext));

        mainOfficeStreet = getString(ResourceIds.key_prefs_main_office_street,
                AccountProperties.getMainOfficeStreet(appContext));

        mMainOfficeZip = getString(ResourceIds.key_prefs_main_office_zipcode,
                AccountProperties.getMainOfficeZip(appContext));

        // Parsed from the stored enum name written by setCargo, with PROPERTY passed as the
        // fallback argument.
        cargo = EnumParser.parseEnum(Cargo.class, getString(
                ResourceIds.key_prefs_cargo,
                res.getString(ResourceIds.key_prefs_cargo_default)), Cargo.PROPERTY);

        mechanicSignature = getString(ResourceIds.key_prefs_mechanic_signature, "");

        isOffRoad = getBoolean(ResourceIds.key_prefs_off_road, false);

        isPersonalConveyance = getBoolean(ResourceIds.key_prefs_personal_use, false);

        // Region drives getCycle and setCycle, which pick the USA cycle only for Region.USA and
        // the Canada cycle for any other region.
        region = EnumParser.parseEnum(Region.class, getString(
                ResourceIds.key_prefs_region,
                res.getString(ResourceIds.key_prefs_region_default)), Region.USA);

        shipmentDocsManifest = getString(
                ResourceIds.key_prefs_shipping_docs_manifest, "");

        shippingDocsShipperCommodity = getString(
                ResourceIds.key_prefs_shipping_docs_shipper_commodity, "");

        trailerId = getString(ResourceIds.key_prefs_trailer_id, "");

        // License numbers default to resource values, while the truck and trailer ids next to them
        // default to a literal "".
        trailerLicenseNumber = getString(
                ResourceIds.key_prefs_trailer_license_number,
                res.getString(ResourceIds.key_prefs_trailer_license_number_default));

        truckId = getString(ResourceIds.key_prefs_truck_id, "");

        truckLicenseNumber = getString(
                ResourceIds.key_prefs_truck_license_number,
                res.getString(ResourceIds.key_prefs_truck_license_number_default));

        isYardMoves = getBoolean(ResourceIds.key_prefs_yard_moves, false);

        pdfReceiverEmail = getString(ResourceIds.key_prefs_pdf_receiver_email, res.getString(ResourceIds.empty_string));

        // Both form server ids read -1 when no row exists.
        lastSelectedTrailerFromServerId = getLong(ResourceIds.key_prefs_trailer_form_server_id, -1);

        lastSelectedVehicleFormServerId = getLong(ResourceIds.key_prefs_vehicle_form_server_id, -1);

        // Both cycles are loaded and held at the same time, whatever the region, so switching
        // region later needs no reload; each has its own key and its own fallback constant.
        cycleCan = EnumParser.parseEnum(
                Cycle.class,
                getString(ResourceIds.key_prefs_cycle_ca, res.getString(ResourceIds.key_prefs_cycle_ca_default)),
                Cycle.Can70hr7daysSouth);

        cycleUsa = EnumParser.parseEnum(
                Cycle.class,
                getString(ResourceIds.key_prefs_cycle_usa, res.getString(ResourceIds.key_prefs_cycle_usa_default)),
                Cycle.US70hr8days);

        // The only flag in this method whose literal default is true.
        canUseOffDutyDeferral = getBoolean(ResourceIds.key_prefs_ca_use_off_duty_deferral, true);

        // Asset ids read -1 when no row exists; they are written back through setLong, matching
        // the long reads here.
        mTrailerAssetId = getLong(ResourceIds.key_prefs_trailer_asset_id, -1L);
        mVehicleAssetId = getLong(ResourceIds.key_prefs_vehicle_asset_id, -1L);
    }

    public Context getAppContext() {
        return appContext;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public int getApplicationDataRetentionDays() {
        return applicationDataRetentionDays;
    }

    @Override
    public void setApplicationDataRetentionDays(int applicationDataRetentionDays) {
        this.applicationDataRetentionDays = applicationDataRetentionDays;
        setString(ResourceIds.preference_application_data_retention_days_key,
                String.valueOf(this.applicationDataRetentionDays));
    }

    @Override
    public int getApplicationUpdateInterval() {
        return applicationUpdateInterval;
    }

    @Override
    public void setApplicationUpdateInterval(int applicationUpdateInterval) {
        this.applicationUpdateInterval = applicationUpdateInterval;
        setString(ResourceIds.preference_application_update_interval_key,
                String.valueOf(this.applicationUpdateInterval));
    }

    @Override
    public boolean isAutoLoadTrackingOn() {
        return autoLoadTrackingOn;
    }

    @Override
    public void setAutoLoadTrackingOn(boolean autoLoadTrackingOn) {
        this.autoLoadTrackingOn = autoLoadTrackingOn;
        setBoolean(ResourceIds.preference_autoload_tracking_on_key,
                this.autoLoadTrackingOn);
    }

    @Override
    public Cargo getCargo() {
        return cargo;
    }

    /**
     * Stores the constant's name, which is what EnumParser reads back in initialize. The field is
     * assigned before name() is called, so a null argument throws NullPointerException after the
     * in-memory value has already changed.
     */
    @Override
    public void setCargo(Cargo cargo) {
        this.cargo = cargo;
        setString(ResourceIds.key_prefs_cargo, cargo.name());
    }

    @Override
    public String getCarrier() {
        return carrier;
    }

    @Override
    public void setCarrier(String carrier) {
        this.carrier = carrier;
        setString(ResourceIds.key_prefs_carrier, carrier);
    }

    @Override
    public String getCarrierUsDotNumber() {
        return carrierUsDotNumber;
    }

    @Override
    public void setCarrierUsDotNumber(String carrierUsDotNumber) {
        this.carrierUsDotNumber = carrierUsDotNumber;
        setString(ResourceIds.key_prefs_carrier_us_dot_number, carrierUsDotNumber);
    }

    @Override
    public String getCdlNumber() {
        return cdlNumber;
    }

    @Override
    public void setCdlNumber(String cdlNumber) {
        this.cdlNumber = cdlNumber;
        setString(ResourceIds.key_prefs_cdl_number, cdlNumber);
    }

    @Override
    public String getCdlIssuingState() {
        return cdlIssuingState;
    }

    @Override
    public void setCdlIssuingState(String cdlIssuingState) {
        this.cdlIssuingState = cdlIssuingState;
        setString(ResourceIds.key_prefs_cdl_issuing_state, cdlIssuingState);
    }

    /**
     * Chooses by current region: USA returns the USA cycle, every other region returns the Canada
     * cycle. Changing region therefore changes what this returns without touching either stored
     * cycle.
     */
    @Override
    public Cycle getCycle() {
        return region == Region.USA ? getCycleUsa() : getCycleCan();
    }

    /**
     * Writes only the cycle for the current region, so call setRegion first when both change
     * together; the other region's cycle stays as it was.
     */
    @Override
    public void setCycle(Cycle cycle) {
        if (region == Region.USA) {
            setCycleUsa(cycle);
        } else {
            setCycleCan(cycle);
        }
    }

    @Override
    public Cycle getCycleCan() {
        return cycleCan;
    }

    /**
     * Persists the constant's name under the Canada cycle key, the form initialize parses back.
     */
    @Override
    public void setCycleCan(Cycle cycleCan) {
        this.cycleCan = cycleCan;
        setString(ResourceIds.key_prefs_cycle_ca, cycleCan.name());
    }

    @Override
    public Cycle getCycleUsa() {
        return cycleUsa;
    }

    @Override
    public void setCycleUsa(Cycle cycleUsa) {
        this.cycleUsa = cycleUsa;
        setString(ResourceIds.key_prefs_cycle_usa, cycleUsa.name());
    }

    /**
     * With current-day mode on, midnight is computed on every call, so a long-lived instance moves
     * to the next day after midnight. With it off, a new DateTime is built from the held value.
     */
    @Override
    public DateTime getDataDate() {
        return useDataDateCurrentDay ? DateTime.now().withTime(0, 0, 0, 0) : new DateTime(dataDate);
    }

    @Override
    public void setDataDate(DateTime date) {
        // Persists the instant as epoch millis, the form initialize reads. While current-day mode
        // is on the getter ignores this value, but it is still stored for when the mode is turned
        // off.
        dataDate = date;
        setLong(ResourceIds.preference_data_date_key, dataDate.getMillis());
    }

    @Override
    public boolean isDiscardInvalidFacts() {
        return discardInvalidFacts;
    }

    @Override
    public void setDiscardInvalidFacts(boolean discardInvalidFacts) {
        this.discardInvalidFacts = discardInvalidFacts;
        setBoolean(ResourceIds.preference_discard_invalid_facts_key, discardInvalidFacts);
    }

    /**
     * Returns the stored debug flag; the default comes from a boolean resource.
     */
    @Override
    public boolean debugCommandAlkon() {
        return debugCommandAlkon;
    }

    @Override
    public void setDebugCommandAlkon(boolean debugCommandAlkon) {
        this.debugCommandAlkon = debugCommandAlkon;
        setBoolean(ResourceIds.preference_debug_command_alkon_key, debugCommandAlkon);
    }

    /**
     * No matching setter exists in this class.
     */
    @Override
    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean isDriverEditEnabled() {
        return driverEditEnabled;
    }

    @Override
    public void setDriverEditEnabled(boolean driverEditEnabled) {
        this.driverEditEnabled = driverEditEnabled;
        setBoolean(ResourceIds.preference_hos_driver_edit_enabled_key,
                driverEditEnabled);
    }

    /**
     * Joins the two parts with one space and does not trim the result, so first "Ann" with an
     * empty last name gives "Ann " and an empty first name gives a leading space.
     */
    @Override
    public String getDriverFullName() {
        return getDriverFirstName() + " " + getDriverLastName();
    }

    @Override
    public String getDriverFirstName() {
        return driverFirstName;
    }

    /**
     * Stores the argument as given; trimming happens only when values are loaded in initialize.
     */
    @Override
    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
        setString(ResourceIds.key_prefs_driver_first_name, driverFirstName);
    }

    @Override
    public String getDriverLastName() {
        return driverLastName;
    }

    @Override
    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
        setString(ResourceIds.key_prefs_driver_last_name, driverLastName);
    }

    @Override
    public String getDriverSignature() {
        return driverSignature;
    }

    @Override
    public void setDriverSignature(String driverSignature) {
        this.driverSignature = driverSignature;
        setString(ResourceIds.key_prefs_driver_signature, driverSignature);
    }

    @Override
    public boolean isEditDrivingTimeEnabled() {
        return editDrivingTimeEnabled;
    }

    @Override
    public void setEditDrivingTimeEnabled(boolean editDrivingTimeEnabled) {
        this.editDrivingTimeEnabled = editDrivingTimeEnabled;
        setBoolean(ResourceIds.preference_enable_edit_driving_time_key,
                editDrivingTimeEnabled);
    }

    @Override
    public String getExceptionRemarks() {
        return exceptionRemarks;
    }

    @Override
    public void setExceptionRemarks(String exceptionRemarks) {
        this.exceptionRemarks = exceptionRemarks;
        setString(ResourceIds.key_prefs_hos_exception_remarks, exceptionRemarks);
    }

    /**
     * Only readable here; the value comes from the store, or false when no row exists.
     */
    @Override
    public boolean isExemptDriver() {
        return exemptDriver;
    }

    @Override
    public int getGpsDesiredAccuracy() {
        return gpsDesiredAccuracy;
    }

    @Override
    public void setGpsDesiredAccuracy(int gpsDesiredAccuracy) {
        this.gpsDesiredAccuracy = gpsDesiredAccuracy;
        setInt(ResourceIds.preference_gps_desired_accuracy_key, gpsDesiredAccuracy);
    }

    @Override
    public int getGpsLockTimeout() {
        return gpsLockTimeout;
    }

    @Override
    public void setGpsLockTimeout(int gpsLockTimeout) {
        this.gpsLockTimeout = gpsLockTimeout;
        setInt(ResourceIds.preference_gps_lock_timeout_key, gpsLockTimeout);
    }

    @Override
    public int getGpsUpdateInterval() {
        return gpsUpdateInterval;
    }

    /**
     * Writes text, not an int, because initialize reads this key with getString and parses it.
     */
    @Override
    public void setGpsUpdateInterval(int gpsUpdateInterval) {
        this.gpsUpdateInterval = gpsUpdateInterval;
        setString(ResourceIds.preference_gps_update_interval_key, String.valueOf(gpsUpdateInterval));
    }

    /**
     * Joins street, city, state and zip with single spaces and trims only the ends. For street "",
     * city "Reno", state "NV", zip "" the result is "Reno NV"; an empty middle part leaves a
     * double space, as in "1 Main  NV 89501".
     */
    @Override
    public String getHomeTerminalFullAddress() {
        return (getHomeTerminalStreet() + " " + getHomeTerminalCity() + " "
                + getHomeTerminalState() + " " + getHomeTerminalZip()).trim();
    }

    @Override
    public String getHomeTerminalCity() {
        return homeTerminalCity;
    }

    @Override
    public void setHomeTerminalCity(String homeTerminalCity) {
        this.homeTerminalCity = homeTerminalCity;
        setString(ResourceIds.key_prefs_home_terminal_city, homeTerminalCity);
    }

    @Override
    public String getHomeTerminalState() {
        return homeTerminalState;
    }

    @Override
    public void setHomeTerminalState(String homeTerminalState) {
        this.homeTerminalState = homeTerminalState;
        setString(ResourceIds.key_prefs_home_terminal_state, homeTerminalState);
    }

    @Override
    public String getHomeTerminalStreet() {
        return homeTerminalStreet;
    }

    @Override
    public void setHomeTerminalStreet(String homeTerminalStreet) {
        this.homeTerminalStreet = homeTerminalStreet;
        setString(ResourceIds.key_prefs_home_terminal_street, homeTerminalStreet);
    }

    @Override
    public DateTimeZone getHomeTerminalTimeZone() {
        return homeTerminalTimeZone;
    }

    /**
     * Besides storing the zone id, this changes Joda's process-wide default zone, which affects
     * every DateTime created later without an explicit zone, including the current-day midnight in
     * getDataDate. Joda's toString on a zone gives its id, which forID in initialize parses back.
     */
    @Override
    public void setHomeTerminalTimeZone(DateTimeZone homeTerminalTimeZone) {
        this.homeTerminalTimeZone = homeTerminalTimeZone;
        setString(ResourceIds.key_prefs_home_terminal_timezone, homeTerminalTimeZone.toString());
        DateTimeZone.setDefault(homeTerminalTimeZone);
    }

    @Override
    public String getHomeTerminalZip() {
        return homeTerminalZip;
    }

    @Override
    public void setHomeTerminalZip(String homeTerminalZip) {
        this.homeTerminalZip = homeTerminalZip;
        setString(ResourceIds.key_prefs_home_terminal_zipcode, homeTerminalZip);
    }

    /**
     * Returns the held set object itself, not a copy.
     */
    @Override
    public EnumSet<HosException> getHosExceptions() {
        return hosExceptions;
    }

    /**
     * The set is turned into text by HosException.writeException before storing, the same form
     * initialize passes to parseException.
     */
    @Override
    public void setHosExceptions(EnumSet<HosException> hosExceptions) {
        this.hosExceptions = hosExceptions;
        String writtenExceptions = HosException
                .writeException(hosExceptions);
        setString(ResourceIds.key_prefs_hos_exceptions, writtenExceptions);
    }

    /**
     * The four include flags below follow the same pattern: each is read with a boolean resource
     * default and written back with setBoolean under its own key.
     */
    @Override
    public boolean includeAccelerationData() {
        return includeAccelerationData;
    }

    @Override
    public void setIncludeAccelerationData(boolean includeAccelerationData) {
        this.includeAccelerationData = includeAccelerationData;
        setBoolean(ResourceIds.preference_include_acceleration_data_key,
                includeAccelerationData);

    }

    @Override
    public boolean includeBatteryLevelData() {
        return includeBatteryLevelData;
    }

    @Override
    public void setIncludeBatteryLevelData(boolean includeBatteryLevelData) {
        this.includeBatteryLevelData = includeBatteryLevelData;
        setBoolean(ResourceIds.preference_include_battery_level_data_key,
                includeBatteryLevelData);

    }

    @Override
    public boolean includeGeocodedLocationData() {
        return includeGeocodedLocationData;
    }

    @Override
    public void setIncludeGeocodedLocationData(boolean includeGeocodedLocationData) {
        this.includeGeocodedLocationData = includeGeocodedLocationData;
        setBoolean(ResourceIds.preference_include_geocoded_location_data_key,
                includeGeocodedLocationData);

    }

    @Override
    public boolean includeWirelessNetworkData() {
        return includeWirelessNetworkData;
    }

    @Override
    public void setIncludeWirelessNetworkData(boolean includeWirelessNetworkData) {
        this.includeWirelessNetworkData = includeWirelessNetworkData;
        setBoolean(ResourceIds.preference_include_wireless_network_data_key,
                includeWirelessNetworkData);

    }

    @Override
    public boolean isOffRoad() {
        return isOffRoad;
    }

    /**
     * Stored with the boolean helper, so it defaults to false when no row exists, per initialize.
     */
    @Override
    public void setOffRoad(boolean offRoad) {
        isOffRoad = offRoad;
        setBoolean(ResourceIds.key_prefs_off_road, offRoad);
    }

    @Override
    public boolean isPersonalConveyance() {
        return isPersonalConveyance;
    }

    /**
     * Sets the personal conveyance flag read by isPersonalConveyance; it is stored under the
     * personal use key, which initialize reads with default false.
     */
    @Override
    public void setPersonalUse(boolean offRoad) {
        isPersonalConveyance = offRoad;
        setBoolean(ResourceIds.key_prefs_personal_use, offRoad);
    }

    @Override
    public boolean isYardMoves() {
        return isYardMoves;
    }

    @Override
    public void setYardMoves(boolean yardMoves) {
        isYardMoves = yardMoves;
        setBoolean(ResourceIds.key_prefs_yard_moves, yardMoves);
    }

    @Override
    public boolean keepScreenOn() {
        return keepScreenOn;
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        setBoolean(ResourceIds.preference_keep_screen_on_key, keepScreenOn);
    }

    /**
     * Returns -1 when nothing was stored for this user.
     */
    @Override
    public long getLastSelectedTrailerFormServerId() {
        return lastSelectedTrailerFromServerId;
    }

    @Override
    public void setLastSelectedTrailerFormServerId(long formServerId) {
        lastSelectedTrailerFromServerId = formServerId;
        setLong(ResourceIds.key_prefs_trailer_form_server_id, formServerId);
    }

    @Override
    public long getLastSelectedVehicleFormServerId() {
        return lastSelectedVehicleFormServerId;
    }

    @Override
    public void setLastSelectedVehicleFormServerId(long formServerId) {
        lastSelectedVehicleFormServerId = formServerId;
        setLong(ResourceIds.key_prefs_vehicle_form_server_id, formServerId);
    }

    @Override
    public boolean logUncaughtExceptions() {
        return logUncaughtExceptions;
    }

    @Override
    public void setLogUncaughtExceptions(boolean logUncaughtExceptions) {
        this.logUncaughtExceptions = logUncaughtExceptions;
        setBoolean(ResourceIds.preference_debug_log_uncaught_exceptions_key,
                logUncaughtExceptions);
    }

    @Override
    public boolean isLockScreenDisabled() {
        return lockScreenDisabled;
    }

    @Override
    public void setLockScreenDisabled(boolean lockScreenDisabled) {
        this.lockScreenDisabled = lockScreenDisabled;
        setBoolean(ResourceIds.preference_disable_lock_screen_key,
                lockScreenDisabled);
    }

    /**
     * Same joining as the home terminal address: single spaces between street, city, state and
     * zip, with only the outer ends trimmed.
     */
    @Override
    public String getMainOfficeFullAddress() {
        return (getMainOfficeStreet() + " " + getMainOfficeCity() + " "
                + getMainOfficeState() + " " + getMainOfficeZip()).trim();
    }

    @Override
    public String getMainOfficeCity() {
        return mainOfficeCity;
    }

    @Override
    public void setMainOfficeCity(String mainOfficeCity) {
        this.mainOfficeCity = mainOfficeCity;
        setString(ResourceIds.key_prefs_main_office_city, mainOfficeCity);
    }

    @Override
    public String getMainOfficePhone() {
        return mainOfficePhone;
    }

    @Override
    public void setMainOfficePhone(String mainOfficePhone) {
        this.mainOfficePhone = mainOfficePhone;
        setString(ResourceIds.key_prefs_main_office_phone, mainOfficePhone);
    }

    @Override
    public String getMainOfficeState() {
        return mainOfficeState;
    }

    @Override
    public void setMainOfficeState(String mainOfficeState) {
        this.mainOfficeState = mainOfficeState;
        setString(ResourceIds.key_prefs_main_office_state, mainOfficeState);
    }

    @Override
    public String getMainOfficeStreet() {
        return mainOfficeStreet;
    }

    @Override
    public void setMainOfficeStreet(String mainOfficeStreet) {
        this.mainOfficeStreet = mainOfficeStreet;
        setString(ResourceIds.key_prefs_main_office_street, mainOfficeStreet);
    }

    /**
     * Backed by mMainOfficeZip; its default comes from the account's main office zip.
     */
    @Override
    public String getMainOfficeZip() {
        return mMainOfficeZip;
    }

    @Override
    public void setMainOfficeZip(String mainOfficeZip) {
        this.mMainOfficeZip = mainOfficeZip;
        setString(ResourceIds.key_prefs_main_office_zipcode, mainOfficeZip);
    }

    @Override
    public String getMechanicSignature() {
        return mechanicSignature;
    }

    @Override
    public void setMechanicSignature(String mechanicSignature) {
        this.mechanicSignature = mechanicSignature;
        setString(ResourceIds.key_prefs_mechanic_signature, mechanicSignature);
    }

    /**
     * Not kept in this class or its store: it asks AccountUtils for the current account's
     * password, and userId plays no part.
     */
    @Override
    public String getPassword() {
        return AccountUtils.getCurrentPassword(appContext);
    }

    /**
     * Sets the password on whatever account AccountUtils reports as current, through the Android
     * AccountManager; nothing is written to the per-user store.
     */
    @Override
    public void setPassword(String password) {
        Account account = AccountUtils.getCurrentAccount(appContext);
        AccountManager.get(appContext).setPassword(account, password);
    }

    @Override
    public String getPdfReceiverEmail() {
        return pdfReceiverEmail;
    }

    @Override
    public void setPdfReceiverEmail(String pdfReceiverEmail) {
        this.pdfReceiverEmail = pdfReceiverEmail;
        setString(ResourceIds.key_prefs_pdf_receiver_email, pdfReceiverEmail);
    }

    @Override
    public Region getRegion() {
        return region;
    }

    /**
     * Stores the enum name under the region key. Because getCycle and setCycle branch on this
     * field, later cycle calls go to the other stored cycle at once.
     */
    @Override
    public void setRegion(Region region) {
        this.region = region;
        setString(ResourceIds.key_prefs_region, region.name());
    }

    @Override
    public boolean useDataDateCurrentDay() {
        return useDataDateCurrentDay;
    }

    /**
     * Only flips the mode; the held dataDate is left alone. If the mode was on when the instance
     * loaded, the held value is that load day's midnight, not the stored millis.
     */
    @Override
    public void setUseDataDateCurrentDay(boolean useCurrentDay) {
        useDataDateCurrentDay = useCurrentDay;
        setBoolean(ResourceIds.preference_data_use_current_day_key, useCurrentDay);
    }

    @Override
    public boolean serverControlsSettings() {
        return serverControlsSettings;
    }

    @Override
    public void setServerControlsSettings(boolean serverControlsSettings) {
        this.serverControlsSettings = serverControlsSettings;
        setBoolean(ResourceIds.preference_server_controls_settings_key,
                serverControlsSettings);
    }

    @Override
    public boolean isServerPasswordChange() {
        return serverPasswordChange;
    }

    @Override
    public void setServerPasswordChange(boolean serverPasswordChange) {
        this.serverPasswordChange = serverPasswordChange;
        setBoolean(ResourceIds.preference_server_password_changed_key,
                serverPasswordChange);
    }

    /**
     * Always the resource value read at construction.
     */
    @Override
    public String getServer() {
        return server;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    /**
     * Stored with setInt, so the store keeps an int while default shared preferences receive its
     * decimal string.
     */
    @Override
    public void setServerPort(int port) {
        this.serverPort = port;
        setInt(ResourceIds.preference_server_port_key, serverPort);
    }

    @Override
    public String getShipmentDocsManifest() {
        return shipmentDocsManifest;
    }

    @Override
    public void setShipmentDocsManifest(String shipmentDocsManifest) {
        this.shipmentDocsManifest = shipmentDocsManifest;
        setString(ResourceIds.key_prefs_shipping_docs_manifest, shipmentDocsManifest);
    }

    @Override
    public String getShippingDocsShipperCommodity() {
        return shippingDocsShipperCommodity;
    }

    @Override
    public void setShippingDocsShipperCommodity(String shippingDocsShipperCommodity) {
        this.shippingDocsShipperCommodity = shippingDocsShipperCommodity;
        setString(ResourceIds.key_prefs_shipping_docs_shipper_commodity, shippingDocsShipperCommodity);
    }

    /**
     * Each show flag below returns the value loaded at construction or last set; the defaults come
     * from boolean resources.
     */
    @Override
    public boolean showAlertsActivity() {
        return showAlertsActivity;
    }

    @Override
    public void setShowAlertsActivity(boolean showAlertsActivity) {
        this.showAlertsActivity = showAlertsActivity;
        setBoolean(ResourceIds.preference_show_alerts_key,
                showAlertsActivity);
    }

    @Override
    public boolean showAssetsActivity() {
        return showAssetsActivity;
    }

    @Override
    public void setShowAssetsActivity(boolean showAssetsActivity) {
        this.showAssetsActivity = showAssetsActivity;
        setBoolean(ResourceIds.preference_show_assets_key,
                showAssetsActivity);
    }

    @Override
    public boolean showCameraActivity() {
        return showCameraActivity;
    }

    @Override
    public void setShowCameraActivity(boolean showCameraActivity) {
        this.showCameraActivity = showCameraActivity;
        setBoolean(ResourceIds.preference_show_camera_key,
                showCameraActivity);
    }

    @Override
    public boolean showCommandAlkonActivity() {
        return showCommandAlkonActivity;
    }

    @Override
    public void setShowCommandAlkonActivity(boolean showCommandAlkonActivity) {
        this.showCommandAlkonActivity = showCommandAlkonActivity;
        setBoolean(ResourceIds.preference_show_command_alkon_key,
                showCommandAlkonActivity);
    }

    @Override
    public boolean showDebuggingFeatures() {
        return showDebuggingFeatures;
    }

    @Override
    public void setShowDebuggingFeatures(boolean showDebuggingFeatures) {
        this.showDebuggingFeatures = showDebuggingFeatures;
        setBoolean(ResourceIds.preference_show_debugging_features_key,
                showDebuggingFeatures);
    }

    @Override
    public boolean showDriverLogs() {
        return showDriverLogs;
    }

    @Override
    public void setShowDriverLogs(boolean showDriverLogs) {
        this.showDriverLogs = showDriverLogs;
        setBoolean(ResourceIds.preference_show_driverlogs_key,
                showDriverLogs);
    }

    @Override
    public boolean showAllEvents() {
        return showAllEvents;
    }

    @Override
    public void setShowAllEvents(boolean showAllEvents) {
        this.showAllEvents = showAllEvents;
        setBoolean(ResourceIds.preference_show_all_events_key, showAllEvents);
    }

    @Override
    public boolean showInspActivity() {
        return showInspActivity;
    }

    @Override
    public void setShowInspActivity(boolean showInspActivity) {
        this.showInspActivity = showInspActivity;
        setBoolean(ResourceIds.preference_show_insp_key,
                showInspActivity);
    }

    @Override
    public boolean showJobSiteActivity() {
        return showJobSiteActivity;
    }

    @Override
    public void setShowJobSiteActivity(boolean showJobSiteActivity) {
        this.showJobSiteActivity = showJobSiteActivity;
        setBoolean(ResourceIds.preference_show_jobsite_key,
                showJobSiteActivity);
    }

    @Override
    public boolean showLocationActivity() {
        return showLocationActivity;
    }

    @Override
    public void setShowLocationActivity(boolean showLocationActivity) {
        this.showLocationActivity = showLocationActivity;
        setBoolean(ResourceIds.preference_show_location_key,
                showLocationActivity);
    }

    @Override
    public boolean showMapActivity() {
        return showMapActivity;
    }

    @Override
    public void setShowMapActivity(boolean showMapActivity) {
        this.showMapActivity = showMapActivity;
        setBoolean(ResourceIds.preference_show_map_key,
                showMapActivity);
    }

    @Override
    public boolean showMileageActivity() {
        return showMileageActivity;
    }

    @Override
    public void setShowMileageActivity(boolean showMileageActivity) {
        this.showMileageActivity = showMileageActivity;
        setBoolean(ResourceIds.preference_show_mileage_key,
                showMileageActivity);
    }

    @Override
    public boolean showPanicActivity() {
        return showPanicActivity;
    }

    @Override
    public void setShowPanicActivity(boolean showPanicActivity) {
        this.showPanicActivity = showPanicActivity;
        setBoolean(ResourceIds.preference_show_panic_key,
                showPanicActivity);
    }

    @Override
    public boolean showPersonalConveyance() {
        return showPersonalConveyance;
    }

    @Override
    public void setShowPersonalConveyance(boolean showPersonalConveyance) {
        this.showPersonalConveyance = showPersonalConveyance;
        setBoolean(ResourceIds.preference_show_personal_conveyance_key,
                showPersonalConveyance);
    }

    @Override
    public boolean showWorkOrderActivity() {
        return showWorkOrderActivity;
    }

    @Override
    public void setShowWorkOrderActivity(boolean showWorkOrderActivity) {
        this.showWorkOrderActivity = showWorkOrderActivity;
        setBoolean(ResourceIds.preference_show_workorder_key,
                showWorkOrderActivity);
    }

    @Override
    public boolean showYardMoves() {
        return showYardMoves;
    }

    @Override
    public void setShowYardMoves(boolean showYardMoves) {
        this.showYardMoves = showYardMoves;
        setBoolean(ResourceIds.preference_show_yard_moves_key, showYardMoves);
    }

    @Override
    public boolean isStayAwake() {
        return stayAwake;
    }

    @Override
    public void setStayAwake(boolean stayAwake) {
        this.stayAwake = stayAwake;
        setBoolean(ResourceIds.preference_stay_awake_key, stayAwake);
    }

    @Override
    public LocalTime getStartTimeOfDay() {
        return startTimeOfDay;
    }

    /**
     * Stores the ISO text from LocalTime.toString, which initialize parses back; for example 06:30
     * is stored as "06:30:00.000".
     */
    @Override
    public void setStartTimeOfDay(LocalTime startTimeOfDay) {
        this.startTimeOfDay = startTimeOfDay;
        setString(ResourceIds.key_prefs_start_time_of_day,
                this.startTimeOfDay.toString());
    }

    @Override
    public boolean isTrackingOn() {
        return trackingOn;
    }

    @Override
    public void setTrackingOn(boolean trackingOn) {
        this.trackingOn = trackingOn;
        setBoolean(ResourceIds.preference_tracking_on_key,
                trackingOn);
    }

    @Override
    public String getTrailerId() {
        return trailerId;
    }

    @Override
    public void setTrailerId(String trailerId) {
        this.trailerId = trailerId;
        setString(ResourceIds.key_prefs_trailer_id, trailerId);
    }

    @Override
    public String getTrailerLicenseNumber() {
        return trailerLicenseNumber;
    }

    @Override
    public void setTrailerLicenseNumber(String trailerLicenseNumber) {
        this.trailerLicenseNumber = trailerLicenseNumber;
        setString(ResourceIds.key_prefs_trailer_license_number, trailerLicenseNumber);
    }

    @Override
    public String getTruckId() {
        return truckId;
    }

    @Override
    public void setTruckId(String truckId) {
        this.truckId = truckId;
        setString(ResourceIds.key_prefs_truck_id, truckId);
    }

    @Override
    public String getTruckLicenseNumber() {
        return truckLicenseNumber;
    }

    @Override
    public void setTruckLicenseNumber(String truckLicenseNumber) {
        this.truckLicenseNumber = truckLicenseNumber;
        setString(ResourceIds.key_prefs_truck_license_number, truckLicenseNumber);
    }

    @Override
    public OdometerUnits getOdometerUnits() {
        return odometerUnits;
    }

    /**
     * Stores the enum name, which initialize parses back with MILES as the fallback argument.
     */
    @Override
    public void setOdometerUnits(OdometerUnits odometerUnits) {
        this.odometerUnits = odometerUnits;
        setString(ResourceIds.preference_unit_of_distance_key, this.odometerUnits.name());
    }

    @Override
    public int getVbusSpeedThreshold() {
        return vbusSpeedThreshold;
    }

    /**
     * Written as decimal text to match the getString and parseInt read in initialize.
     */
    @Override
    public void setVbusSpeedThreshold(int vbusSpeedThreshold) {
        this.vbusSpeedThreshold = vbusSpeedThreshold;
        setString(ResourceIds.preference_vbus_speed_threshold_key,
                String.valueOf(vbusSpeedThreshold));
    }

    @Override
    public int getVbusUpdateInterval() {
        return vbusUpdateInterval;
    }

    @Override
    public void setVbusUpdateInterval(int vbusUpdateInterval) {
        this.vbusUpdateInterval = vbusUpdateInterval;
        setString(ResourceIds.preference_vbus_update_interval_key,
                String.valueOf(vbusUpdateInterval));
    }

    @Override
    public boolean workOrderDisplayAllDays() {
        return workOrderDisplayAllDays;
    }

    @Override
    public void setWorkOrderDisplayAllDays(boolean workOrderDisplayAllDays) {
        this.workOrderDisplayAllDays = workOrderDisplayAllDays;
        setBoolean(ResourceIds.preference_workorder_display_all_days_key,
                workOrderDisplayAllDays);
    }

    @Override
    public boolean workOrderDisplayAllUsers() {
        return workOrderDisplayAllUsers;
    }

    @Override
    public void setWorkOrderDisplayAllUsers(boolean workOrderDisplayAllUsers) {
        this.workOrderDisplayAllUsers = workOrderDisplayAllUsers;
        setBoolean(ResourceIds.preference_workorder_display_all_users_key,
                workOrderDisplayAllUsers);
    }

    @Override
    public boolean workOrderDisplayClosed() {
        return workOrderDisplayClosed;
    }

    @Override
    public void setWorkOrderDisplayClosed(boolean workOrderDisplayClosed) {
        this.workOrderDisplayClosed = workOrderDisplayClosed;
        setBoolean(ResourceIds.preference_workorder_display_closed_key,
                workOrderDisplayClosed);
    }

    /**
     * Returns -1 when no vehicle asset id was stored.
     */
    @Override
    public long getVehicleAssetId() {
        return mVehicleAssetId;
    }

    @Override
    public void setVehicleAssetId(long vehicleAssetId) {
        this.mVehicleAssetId = vehicleAssetId;
        setLong(ResourceIds.key_prefs_vehicle_asset_id, vehicleAssetId);
    }

    @Override
    public long getTrailerAssetId() {
        return mTrailerAssetId;
    }

    @Override
    public void setTrailerAssetId(long trailerAssetId) {
        this.mTrailerAssetId = trailerAssetId;
        setLong(ResourceIds.key_prefs_trailer_asset_id, trailerAssetId);
    }

    /**
     * Defaults to true when no row exists, unlike the other boolean flags read with a literal
     * default.
     */
    @Override
    public boolean isCanUseOffDutyDeferral() {
        return canUseOffDutyDeferral;
    }

    @Override
    public void setCanUseOffDutyDeferral(boolean canUseOffDutyDeferral) {
        this.canUseOffDutyDeferral = canUseOffDutyDeferral;
        setBoolean(ResourceIds.key_prefs_ca_use_off_duty_deferral, canUseOffDutyDeferral);
    }

    /**
     * Resolves the resource id to its key string, then asks the store for this user's row under
     * that key; a null result means no row exists, which every get helper turns into its default.
     */
    private IUserPreference getUserPref(int key) {
        String k = res.getString(key);
        return prefDbHelper.getPreference(userId, k);
    }

    /**
     * Returns the stored boolean when a row exists and the given default otherwise.
     */
    private boolean getBoolean(int key, boolean defValue) {

        IUserPreference userPref = getUserPref(key);

        return userPref != null ? userPref.getBoolVal() : defValue;
    }

    // Values are stored per user; only the primary user's values are mirrored to the default shared preferences.
    private void setBoolean(int key, boolean val) {
        // The resource id is resolved to the same key string used by the reads, so the write lands
        // on the row that initialize queries.
        String k = res.getString(key);

        // Shared preferences are touched only when the store reports success, so a failed store
        // write leaves the mirror unchanged as well.
        if (prefDbHelper.setBoolean(userId, k, val)) {
            if (isPrimary) {
                PreferenceManager.getDefaultSharedPreferences(appContext)
                        .edit().putBoolean(k, val).apply();
            }
        }
    }

    /**
     * Returns the stored int when a row exists and the default otherwise; it does not parse text.
     */
    private int getInt(int key, int defValue) {
        IUserPreference userPref = getUserPref(key);

        return userPref != null ? userPref.getIntVal() : defValue;
    }

    /**
     * Writes an int to the store under this user's row for the key.
     */
    private void setInt(int key, int val) {
        String k = res.getString(key);

        if (prefDbHelper.setInt(userId, k, val)) {
            if (isPrimary) {
                // Unlike setBoolean and setLong, the mirror gets the value as a decimal string
                // through putString, so shared preferences hold text while the store holds an int;
                // for example port 8080 is mirrored as "8080".
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(k, String.valueOf(val)).apply();
            }
        }
    }

    /**
     * Returns the stored long when a row exists and the default otherwise; data date and the asset
     * and form ids are read through here.
     */
    private long getLong(int key, long defValue) {
        IUserPreference userPref = getUserPref(key);

        return userPref != null ? userPref.getLongVal() : defValue;
    }

    /**
     * Mirrors with putLong, keeping the same type in shared preferences as in the store.
     */
    private void setLong(int key, long val) {
        String k = res.getString(key);

        if (prefDbHelper.setLong(userId, k, val)) {
            if (isPrimary) {
                PreferenceManager.getDefaultSharedPreferences(appContext)
                        .edit().putLong(k, val).apply();
            }
        }
    }

    /**
     * Returns the default both when no row exists and when a row exists but its string value is
     * null.
     */
    private String getString(int key, String defValue) {
        IUserPreference userPref = getUserPref(key);

        return userPref != null && userPref.getStringVal() != null ? userPref.getStringVal() : defValue;
    }

    /**
     * Used for text fields and also for values kept as text, such as enum names, time zone ids,
     * parsed integers and the HOS exception list.
     */
    private void setString(int key, String val) {
        String k = res.getString(key);

        // As with the other set helpers, a rejected store write skips the shared preferences copy.
        if (prefDbHelper.setString(userId, k, val)) {
            if (isPrimary) {
                PreferenceManager.getDefaultSharedPreferences(appContext)
                        .edit().putString(k, val).apply();
            }
        }
    }
}

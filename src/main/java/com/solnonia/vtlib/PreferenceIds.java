/*
 * Gives boolean resources in this package's R class second names: one public static final int
 * field per entry, copied from the R.bool field of the same name. Each value is an id, not a flag;
 * the true or false it stands for is read through Resources.getBoolean, which returns the value
 * packaged for the current configuration. The names cover account_prop_hos_ defaults, abc_ flags,
 * and preference_ flags for tracking, debugging, data collection and which screens to show.
 */
package com.solnonia.vtlib;

/**
 * The class is final and has only static fields. Each field name matches its R.bool name, so
 * deleting or renaming a bool resource fails the build at the matching initializer.
 */
public final class PreferenceIds {

	/**
	 * The id is the same everywhere, but a qualified values folder can give the resource a
	 * different true or false per configuration. getBoolean returns the value matching the Context
	 * it is called on.
	 */
	public static final int settings_show_communications_header = R.bool.settings_show_communications_header;
	public final static int use_current_date = R.bool.use_current_date;
	public final static int break_notification_sounds = R.bool.break_notification_sounds;
	/**
	 * The resource value behind each _default id is fixed at build time for each configuration. A
	 * setting the user changes at runtime is therefore not reflected by reading this id.
	 */
	public final static int account_prop_hos_show_shiftcylebuttons_default  = R.bool.account_prop_hos_show_shiftcylebuttons_default;
	public final static int account_prop_hos_yardmoves_show_default = R.bool.account_prop_hos_yardmoves_show_default;
	public final static int account_prop_hos_personalconveyance_show_default = R.bool.account_prop_hos_personalconveyance_show_default;
	public final static int account_prop_hos_sync_vbus_data_enabled_default  = R.bool.account_prop_hos_sync_vbus_data_enabled_default;
	public final static int account_prop_hos_teamdriving_enable_default = R.bool.account_prop_hos_teamdriving_enable_default;

	/**
	 * The padding after these names is only whitespace and has no effect. These flags are read
	 * like the others, by id through getBoolean.
	 */
	public final static int abc_config_showMenuShortcutsWhenKeyboardPresent = R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent;                
	public final static int abc_allow_stacked_button_bar                    = R.bool.abc_allow_stacked_button_bar;
	public final static int abc_action_bar_embed_tabs                       = R.bool.abc_action_bar_embed_tabs;
	public final static int abc_config_closeDialogWhenTouchOutside          = R.bool.abc_config_closeDialogWhenTouchOutside;
	public final static int abc_config_actionMenuItemAllCaps                = R.bool.abc_config_actionMenuItemAllCaps;
	
	/**
	 * The preference_ ids name packaged resources, not stored preferences. getBoolean on one
	 * returns the packaged value every time, so a value changed and saved elsewhere has to be read
	 * back from there; this id can at most supply the starting value.
	 */
	public final static int preference_server_password_changed	= R.bool.preference_server_password_changed;
	public final static int preference_hos_driver_edit_enabled = R.bool.preference_hos_driver_edit_enabled;
	public final static int preference_tracking_on	            = R.bool.preference_tracking_on;
	public final static int preference_day_night_mode_auto_default   = R.bool.preference_day_night_mode_auto_default;
	public final static int preference_vbus_device_enabled     = R.bool.preference_vbus_device_enabled;
	public final static int preference_stay_awake              = R.bool.preference_stay_awake;
	public final static int preference_keep_screen_on          = R.bool.preference_keep_screen_on;
	public final static int preference_include_battery_level_data = R.bool.preference_include_battery_level_data;
	public final static int preference_include_wireless_network_data = R.bool.preference_include_wireless_network_data;
	public final static int preference_include_acceleration_data     = R.bool.preference_include_acceleration_data;
	public final static int preference_include_geocoded_location_data = R.bool.preference_include_geocoded_location_data;
	public final static int preference_disable_lock_screen = R.bool.preference_disable_lock_screen;
	public final static int preference_disable_notification_sound = R.bool.preference_disable_notification_sound;
	public final static int preference_server_controls_settings   = R.bool.preference_server_controls_settings;
	public final static int preference_data_date_use_current_day  = R.bool.preference_data_date_use_current_day;
	public final static int preference_discard_invalid_facts = R.bool.preference_discard_invalid_facts;
	public final static int preference_enable_edit_driving_time = R.bool.preference_enable_edit_driving_time;
	public final static int preference_debug                   = R.bool.preference_debug;
	public final static int preference_debug_log_uncaught_exceptions = R.bool.preference_debug_log_uncaught_exceptions;
	public final static int preference_use_http_protocol = R.bool.preference_use_http_protocol;
	public final static int preference_eula_accepted = R.bool.preference_eula_accepted;
	public final static int preference_show_personal_conveyance = R.bool.preference_show_personal_conveyance;
	public final static int preference_show_yard_moves = R.bool.preference_show_yard_moves;
	public final static int preference_show_debugging_features = R.bool.preference_show_debugging_features;
    public final static int preference_debug_command_alkon = R.bool.preference_debug_command_alkon;
	public final static int preference_show_map_activity = R.bool.preference_show_map_activity;
    public final static int preference_show_all_events = R.bool.preference_show_all_events;
	public final static int preference_show_location_activity = R.bool.preference_show_location_activity;
    public final static int preference_show_command_alkon_activity = R.bool.preference_show_command_alkon_activity;
    public final static int preference_show_camera_activity = R.bool.preference_show_camera_activity;
	public final static int preference_show_workorder_activity = R.bool.preference_show_workorder_activity;
	public final static int preference_show_jobsite_activity = R.bool.preference_show_jobsite_activity;
	public final static int preference_show_panic_activity = R.bool.preference_show_panic_activity;
	public final static int preference_show_insp_activity = R.bool.preference_show_insp_activity;
	public final static int preference_show_driverlogs_activity = R.bool.preference_show_driverlogs_activity;
	public final static int preference_show_mileage_activity = R.bool.preference_show_mileage_activity;                 
	public final static int preference_show_alert_activity = R.bool.preference_show_alert_activity;
	public final static int preference_show_asset_activity = R.bool.preference_show_asset_activity;
    public final static int preference_support_free_registration = R.bool.preference_support_free_registration;
    
	/**
	 * The three workorder display flags are independent ids. Each resolves to its own true or
	 * false, and none is derived from another here.
	 */
	public final static int preference_workorder_display_all_days = R.bool.preference_workorder_display_all_days;
	public final static int preference_workorder_display_all_users = R.bool.preference_workorder_display_all_users;  
	public final static int preference_workorder_display_closed_workorders = R.bool.preference_workorder_display_closed_workorders;

    /**
     * This field is set apart from the other preference_ ids only by a blank line. Its position in
     * the class has no effect on its value.
     */
    public final static int preference_autoload_tracking_on = R.bool.preference_autoload_tracking_on;
}

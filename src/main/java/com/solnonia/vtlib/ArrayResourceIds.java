/*
 * Holds integer identifiers for array resources as public compile-time constants, one per array
 * name. The names are listed alphabetically, and the values rise by one from 0x7f0d0000 to
 * 0x7f0d0039. Many names come in pairs, such as _options with _values, or _names with _images, and
 * each pair sits on adjacent ids. Because the fields are static final int literals, Java copies
 * their values into any code that reads them, so changing a value here means recompiling every
 * class that uses it.
 */
package com.solnonia.vtlib;

public final class ArrayResourceIds
{

    /**
     * Here _images sorts before _names, so the images array takes the lower id of this pair.
     */
    public static final int appBasedDefaultInspectionForms_images = 0x7f0d0000;
    public static final int appBasedDefaultInspectionForms_names = 0x7f0d0001;
    /**
     * In each _options/_values pair, the options id comes first and the values id is exactly one
     * higher, for example 0x7f0d0002 and 0x7f0d0003.
     */
    public static final int application_data_retention_days_options = 0x7f0d0002;
    public static final int application_data_retention_days_values = 0x7f0d0003;
    public static final int application_update_interval_options = 0x7f0d0004;
    public static final int application_update_interval_values = 0x7f0d0005;
    public static final int area_names_add_from_list = 0x7f0d0006;
    public static final int area_names_add_from_list_veh = 0x7f0d0007;
    public static final int cmd_left_over_concrete_units = 0x7f0d0008;
    public static final int cmd_water_added_units = 0x7f0d0009;
    public static final int color_theme_display_values = 0x7f0d000a;
    public static final int color_themes = 0x7f0d000b;
    public static final int font_style_values = 0x7f0d000c;
    public static final int gps_lock_timeout_options = 0x7f0d000d;
    public static final int gps_lock_timeout_values = 0x7f0d000e;
    public static final int gps_update_interval_options = 0x7f0d000f;
    public static final int gps_update_interval_values = 0x7f0d0010;
    public static final int hos_cargo_options = 0x7f0d0011;
    public static final int hos_cargo_values = 0x7f0d0012;
    public static final int hos_cycle_canada_options = 0x7f0d0013;
    public static final int hos_cycle_canada_values = 0x7f0d0014;
    public static final int hos_cycle_usa_options = 0x7f0d0015;
    public static final int hos_cycle_usa_values = 0x7f0d0016;
    /**
     * Neither this name nor the next has a partner, so the next id carries on without a pair.
     */
    public static final int hos_rules_cycles = 0x7f0d0017;
    public static final int hos_special_cargo_option = 0x7f0d0018;
    public static final int hos_start_hour_options = 0x7f0d0019;
    public static final int hos_timezone_options = 0x7f0d001a;
    public static final int hos_timezone_values = 0x7f0d001b;
    public static final int inspection_hauler_tanker = 0x7f0d001c;
    public static final int inspection_pickup = 0x7f0d001d;
    public static final int inspection_readymix_truck = 0x7f0d001e;
    public static final int inspection_template_array_drivertraq = 0x7f0d001f;
    public static final int inspection_tractor = 0x7f0d0020;
    public static final int inspection_tractor_trailer = 0x7f0d0021;
    public static final int inspection_trailer = 0x7f0d0022;
    public static final int item_names_add_from_list = 0x7f0d0023;
    public static final int item_names_add_from_list_veh = 0x7f0d0024;
    /**
     * The three nav_drawer arrays share a prefix and take three consecutive ids, 0x7f0d0025
     * through 0x7f0d0027.
     */
    public static final int nav_drawer_icons = 0x7f0d0025;
    public static final int nav_drawer_icons_grey = 0x7f0d0026;
    public static final int nav_drawer_items = 0x7f0d0027;
    public static final int power_user_roles = 0x7f0d0028;
    public static final int qr_pairing_mode_options = 0x7f0d0029;
    public static final int trucktrailerid_types = 0x7f0d002a;
    public static final int user_roles = 0x7f0d002b;
    public static final int vbus_bluetooth_connection_types = 0x7f0d002c;
    public static final int vbus_intermediate_event_frequency_options = 0x7f0d002d;
    public static final int vbus_intermediate_event_frequency_values = 0x7f0d002e;
    /**
     * In this pair the suffixes are _entries and _entry_values, not _options and _values, and the
     * ids are still adjacent.
     */
    public static final int vbus_supported_devices_entries = 0x7f0d002f;
    public static final int vbus_supported_devices_entry_values = 0x7f0d0030;
    public static final int vbus_update_interval_options = 0x7f0d0031;
    public static final int vbus_update_interval_values = 0x7f0d0032;
    public static final int vbus_wifi_direct_connection_types = 0x7f0d0033;
    public static final int vehicle_engine_rpm_threshold_options = 0x7f0d0034;
    public static final int vehicle_engine_rpm_threshold_values = 0x7f0d0035;
    public static final int vehicle_movement_speed_options = 0x7f0d0036;
    public static final int vehicle_movement_speed_values = 0x7f0d0037;
    public static final int vehicle_stationary_timeout_options = 0x7f0d0038;
    public static final int vehicle_stationary_timeout_values = 0x7f0d0039;

    /**
     * The class is final and has only static constants, so an instance adds nothing beyond the
     * same fields.
     */
    public ArrayResourceIds()
    {
    }
}

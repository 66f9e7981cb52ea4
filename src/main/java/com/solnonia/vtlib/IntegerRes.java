/*
 * Holds int identifiers for integer values, in the same style as the dimension constants. Every
 * value starts with 0x7f0c. Ten are compile-time constants copied into callers, and ten are blank
 * finals assigned in the static block and read from this class at run time.
 */
package com.solnonia.vtlib;

public final class IntegerRes {

    public final static int abc_config_activityDefaultDur = 0x7f0c0001;
    public final static int abc_config_activityShortDur = 0x7f0c0002;
    public final static int cancel_button_image_alpha = 0x7f0c0004;
    public final static int default_form_image_width = 0x7f0c0007;
    public final static int default_form_image_height = 0x7f0c0006;
    public final static int design_snackbar_text_max_lines = 0x7f0c0000;
    public final static int bottom_sheet_slide_duration = 0x7f0c0003;

    public final static int google_play_services_version = 0x7f0c0009;
    public final static int status_bar_notification_info_maxnum = 0x7f0c0012;
    public final static int settings_text_max_length = 0x7f0c0011;
    /**
     * Each blank final from here down gets its single assignment in the static block; declaring
     * one without assigning it there fails to compile.
     */
    public final static int preference_server_port;
    public final static int driver_daily_data_retention_days;
    public final static int transfer_eld_output_file_comment_limit;
    public final static int settings_carrier_max_length;

    public final static int settings_carrier_name_dot_number_min_length;
    public final static int settings_carrier_dot_number_max_length;
    public final static int cmd_msg_max_length;

    public static final int num_days_keep_inactive_account;
    public static final int max_operations_per_batch;
    public static final int max_facts_per_request;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // The assignments follow the names' alphabetical order. Together with the constants above,
        // they fill every ID from 0x00 through 0x13, so a new one must start past 0x13.
        cmd_msg_max_length = 0x7f0c0005;
        driver_daily_data_retention_days = 0x7f0c0008;
        max_facts_per_request = 0x7f0c000a;
        max_operations_per_batch = 0x7f0c000b;
        num_days_keep_inactive_account = 0x7f0c000c;
        preference_server_port = 0x7f0c000d;
        settings_carrier_dot_number_max_length = 0x7f0c000e;
        settings_carrier_max_length = 0x7f0c000f;
        settings_carrier_name_dot_number_min_length = 0x7f0c0010;
        transfer_eld_output_file_comment_limit = 0x7f0c0013;
    }
}

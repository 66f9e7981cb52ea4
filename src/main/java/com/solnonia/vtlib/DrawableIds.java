/*
 * Gathers drawable resource IDs into public int constants on one class, each field copying the
 * R.drawable field of the same name, so other code can name a drawable through DrawableIds. The
 * values are read when the class is first initialized, and no code in the class changes them
 * afterwards.
 */
package com.solnonia.vtlib;

/**
 * Each field holds the ID of the drawable resource with the same name in R.drawable.
 * Each line compiles only while R.drawable still defines that exact name.
 */
public final class DrawableIds {

    /**
     * The fields are kept in alphabetical order of their names, underscores included, so a new
     * drawable goes where its name sorts; for example, ic_logo_large sits directly after ic_logo.
     */
    public final static int cmd_alkon_btn_current_state = R.drawable.cmd_alkon_btn_current_state;
    public final static int cmd_alkon_btn_selector = R.drawable.cmd_alkon_btn_selector;
    public final static int default_forms_default_image = R.drawable.default_forms_default_image;
    public final static int drawer_shadow_end = R.drawable.drawer_shadow_end;
    public final static int drawer_shadow_start = R.drawable.drawer_shadow_start;
    /**
     * A name with the suffix _blur sorts right after its base name, so driver_log_email and
     * driver_log_email_blur stay side by side, as reset_icon and reset_icon_blur do further down.
     */
    public final static int driver_log_email = R.drawable.driver_log_email;
    public final static int driver_log_email_blur = R.drawable.driver_log_email_blur;
    public final static int driver_log_uncertify = R.drawable.driver_log_uncertify;
    public final static int driver_rule_warning = R.drawable.driver_rule_warning;
    /**
     * edit_text_error_style comes before edit_text_style because, after the shared edit_text_, the
     * next letters compare as e before s.
     */
    public final static int edit_text_error_style = R.drawable.edit_text_error_style;
    public final static int edit_text_style = R.drawable.edit_text_style;
    public final static int ic_account_alert_white_24dp = R.drawable.ic_account_alert_white_24dp;
    public final static int ic_action_d = R.drawable.ic_action_d;
    public final static int ic_action_d_red = R.drawable.ic_action_d_red;
    public final static int ic_action_m = R.drawable.ic_action_m;
    /**
     * The three ic_alert_ fields differ only in the colour word before 500 and sort by that word:
     * amber, green, red.
     */
    public final static int ic_alert_amber500 = R.drawable.ic_alert_amber500;
    public final static int ic_alert_green500 = R.drawable.ic_alert_green500;
    public final static int ic_alert_red500 = R.drawable.ic_alert_red500;
    public final static int ic_arrow_left_white_36dp = R.drawable.ic_arrow_left_white_36dp;
    public final static int ic_clipboard_check_white_24dp = R.drawable.ic_clipboard_check_white_24dp;
    public final static int ic_edit = R.drawable.ic_edit;
    public final static int ic_folder_grey600_36dp = R.drawable.ic_folder_grey600_36dp;
    public final static int ic_folder_upload_grey600_36dp = R.drawable.ic_folder_upload_grey600_36dp;
    public final static int ic_logo = R.drawable.ic_logo;
    public final static int ic_logo_large = R.drawable.ic_logo_large;
    public final static int ic_mileage = R.drawable.ic_mileage;
    public final static int ic_minus_white_24dp = R.drawable.ic_minus_white_24dp;
    public final static int ic_plus_grey600_24dp = R.drawable.ic_plus_grey600_24dp;
    public final static int ic_plus_white_24dp = R.drawable.ic_plus_white_24dp;
    /**
     * The ic_stat_ fields sit after ic_plus_ and before ic_vbus_ because the comparison stops at
     * the first differing letter after ic_: s comes after p and before v.
     */
    public final static int ic_stat_action_logo_white = R.drawable.ic_stat_action_logo_white;
    public final static int ic_stat_action_mileage_white = R.drawable.ic_stat_action_mileage_white;
    public final static int ic_stat_action_workorder_white = R.drawable.ic_stat_action_workorder_white;
    public final static int ic_stat_cloud = R.drawable.ic_stat_cloud;
    public final static int ic_vbus_connected_white_36dp = R.drawable.ic_vbus_connected_white_36dp;
    public final static int ic_vbus_disconnected_white_36dp = R.drawable.ic_vbus_disconnected_white_36dp;
    public final static int ic_workorder_insp = R.drawable.ic_workorder_insp;
    public final static int insp_check = R.drawable.insp_check;
    public final static int insp_na = R.drawable.insp_na;
    public final static int insp_neutral = R.drawable.insp_neutral;
    public final static int insp_x = R.drawable.insp_x;
    /**
     * list_view_selected precedes the two list_view_stalereports_ fields because, after
     * list_view_s, e sorts before t.
     */
    public final static int list_view_blue = R.drawable.list_view_blue;
    public final static int list_view_even_row = R.drawable.list_view_even_row;
    public final static int list_view_green = R.drawable.list_view_green;
    public final static int list_view_odd_row = R.drawable.list_view_odd_row;
    public final static int list_view_red = R.drawable.list_view_red;
    public final static int list_view_selected = R.drawable.list_view_selected;
    public final static int list_view_stalereports_even_row = R.drawable.list_view_stalereports_even_row;
    public final static int list_view_stalereports_odd_row = R.drawable.list_view_stalereports_odd_row;
    public final static int mobile_login_background = R.drawable.mobile_login_background;
    public final static int reset_icon = R.drawable.reset_icon;
    public final static int reset_icon_blur = R.drawable.reset_icon_blur;
    /**
     * Every line keeps the left-hand name equal to the right-hand one, so a rename has to change
     * both sides of its line.
     */
    public final static int sorting_arrow_asc = R.drawable.sorting_arrow_asc;
    public final static int sorting_arrow_desc = R.drawable.sorting_arrow_desc;
    public final static int sorting_arrow_icon = R.drawable.sorting_arrow_icon;
    /**
     * The four stateful_time_remaining_ fields differ only in the colour word and sort as amber,
     * gray, green, red.
     */
    public final static int stateful_time_remaining_amber = R.drawable.stateful_time_remaining_amber;
    public final static int stateful_time_remaining_gray = R.drawable.stateful_time_remaining_gray;
    public final static int stateful_time_remaining_green = R.drawable.stateful_time_remaining_green;
    public final static int stateful_time_remaining_red = R.drawable.stateful_time_remaining_red;
    public final static int tooltip_arrow_down = R.drawable.tooltip_arrow_down;
    public final static int violation_circle_ca = R.drawable.violation_circle_ca;
    public final static int violation_circle_usa = R.drawable.violation_circle_usa;
    public final static int vt_alert = R.drawable.vt_alert;
    /**
     * The way_point_ fields end the table because w is the latest starting letter in use; a name
     * starting later in the alphabet would go below them.
     */
    public final static int way_point_arrow = R.drawable.way_point_arrow;
    public final static int way_point_diamond = R.drawable.way_point_diamond;
    public final static int way_point_flag = R.drawable.way_point_flag;
}

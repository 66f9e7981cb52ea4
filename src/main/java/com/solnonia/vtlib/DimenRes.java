/*
 * Holds int identifiers for dimension values, one public constant per name, so other code can pass
 * a symbol instead of a raw number to whatever lookup consumes them. The class has no behavior of
 * its own: most fields are compile-time constants that javac copies into each caller, while the
 * four declared blank and set in the static block at the end are read from this class at run time.
 * Every value shown starts with 0x7f08 and differs only in its low 16 bits. Field order carries no
 * meaning and does not follow value order.
 */
package com.solnonia.vtlib;

/**
 * No private constructor is declared, so the compiler's default public one still allows instances,
 * but every member is static and should be reached through the class name.
 */
public final class DimenRes {

    /**
     * Values in this block are not contiguous: 0x7f080000 here is followed by 0x...40, 0x...41 and
     * 0x...01. A new constant cannot take "the next number" from its neighbor line, so search the
     * whole class for the value before using it.
     */
    public final static int abc_alert_dialog_button_bar_height = 0x7f080000;
    public final static int abc_action_bar_content_inset_material = 0x7f080040;
    public final static int abc_action_bar_content_inset_with_nav = 0x7f080041;
    public final static int abc_action_bar_default_height_material = 0x7f080001;
    public final static int abc_action_bar_default_padding_end_material = 0x7f080042;
    public final static int abc_action_bar_default_padding_start_material = 0x7f080043;
    public final static int abc_action_bar_icon_vertical_padding_material = 0x7f08004e;
    public final static int abc_action_bar_overflow_padding_end_material = 0x7f08004f;
    public final static int abc_action_bar_overflow_padding_start_material = 0x7f080050;
    public final static int abc_action_bar_progress_bar_size = 0x7f080002;
    public final static int abc_action_bar_stacked_max_height = 0x7f080051;
    public final static int abc_action_bar_stacked_tab_max_width = 0x7f080052;
    public final static int abc_action_bar_subtitle_bottom_margin_material = 0x7f080053;
    public final static int abc_action_bar_subtitle_top_margin_material = 0x7f080054;
    public final static int abc_action_button_min_height_material = 0x7f080055;
    public final static int abc_action_button_min_width_material = 0x7f080056;
    public final static int abc_action_button_min_width_overflow_material = 0x7f080057;
    public final static int abc_button_inset_horizontal_material = 0x7f080058;
    public final static int abc_button_inset_vertical_material = 0x7f080059;
    public final static int abc_button_padding_horizontal_material = 0x7f08005a;
    public final static int abc_button_padding_vertical_material = 0x7f08005b;
    public final static int abc_cascading_menus_min_smallest_width = 0x7f08005c;
    public final static int abc_config_prefDialogWidth = 0x7f08000c;
    public final static int abc_control_corner_material = 0x7f08005d;
    public final static int abc_control_inset_material = 0x7f08005e;
    public final static int abc_control_padding_material = 0x7f08005f;
    public final static int abc_dialog_fixed_height_major = 0x7f08000d;
    public final static int abc_dialog_fixed_height_minor = 0x7f08000e;
    public final static int abc_dialog_fixed_width_major = 0x7f08000f;
    public final static int abc_dialog_fixed_width_minor = 0x7f080010;
    public final static int abc_dialog_list_padding_vertical_material = 0x7f080060;
    public final static int abc_dialog_min_width_major = 0x7f080011;
    public final static int abc_dialog_min_width_minor = 0x7f080012;
    public final static int abc_dialog_padding_material = 0x7f080061;
    public final static int abc_dialog_padding_top_material = 0x7f080062;
    /**
     * abc_disabled_alpha_material_dark (0x63) and the unprefixed disabled_alpha_material_dark
     * further down (0xa2) are separate IDs, so dropping or adding the prefix in a caller changes
     * which entry is looked up.
     */
    public final static int abc_disabled_alpha_material_dark = 0x7f080063;
    public final static int abc_disabled_alpha_material_light = 0x7f080064;
    public final static int abc_dropdownitem_icon_width = 0x7f080065;
    public final static int abc_dropdownitem_text_padding_left = 0x7f080066;
    public final static int abc_dropdownitem_text_padding_right = 0x7f080067;
    public final static int abc_edit_text_inset_bottom_material = 0x7f080068;
    public final static int abc_edit_text_inset_horizontal_material = 0x7f080069;
    public final static int abc_edit_text_inset_top_material = 0x7f08006a;
    public final static int abc_floating_window_z = 0x7f08006b;
    public final static int abc_list_item_padding_horizontal_material = 0x7f08006c;
    public final static int abc_panel_menu_list_width = 0x7f08006d;
    public final static int abc_progress_bar_height_material = 0x7f08006e;
    public final static int abc_search_view_preferred_height = 0x7f08006f;
    public final static int abc_search_view_preferred_width = 0x7f080070;
    public final static int abc_seekbar_track_background_height_material = 0x7f080071;
    public final static int abc_seekbar_track_progress_height_material = 0x7f080072;
    public final static int abc_select_dialog_padding_start_material = 0x7f080073;
    public final static int abc_switch_padding = 0x7f08004c;
    public final static int abc_text_size_body_1_material = 0x7f080074;
    public final static int abc_text_size_body_2_material = 0x7f080075;
    public final static int abc_text_size_button_material = 0x7f080076;
    public final static int abc_text_size_caption_material = 0x7f080077;
    public final static int abc_text_size_display_1_material = 0x7f080078;
    public final static int abc_text_size_display_2_material = 0x7f080079;
    public final static int abc_text_size_display_3_material = 0x7f08007a;
    public final static int abc_text_size_display_4_material = 0x7f08007b;
    public final static int abc_text_size_headline_material = 0x7f08007c;
    public final static int abc_text_size_large_material = 0x7f08007d;
    public final static int abc_text_size_medium_material = 0x7f08007e;
    public final static int abc_text_size_menu_header_material = 0x7f08007f;
    public final static int abc_text_size_menu_material = 0x7f080080;
    public final static int abc_text_size_small_material = 0x7f080081;
    public final static int abc_text_size_subhead_material = 0x7f080082;
    public final static int abc_text_size_subtitle_material_toolbar = 0x7f080003;
    public final static int abc_text_size_title_material_toolbar = 0x7f080004;
    public final static int abc_text_size_title_material = 0x7f080083;
    /**
     * cardview_compat_inset_shadow (0x84) is listed after the two fields whose values follow it
     * (0x85, 0x86), another case where position gives no hint of the number.
     */
    public final static int cardview_default_elevation = 0x7f080085;
    public final static int cardview_default_radius = 0x7f080086;
    public final static int cardview_compat_inset_shadow = 0x7f080084;

    /**
     * The small pair is declared in the opposite order to its values: color_swatch_small is 0x8a
     * while color_swatch_margins_small is 0x89.
     */
    public final static int color_swatch_large = 0x7f080087;
    public final static int color_swatch_margins_large = 0x7f080088;
    public final static int color_swatch_small = 0x7f08008a;
    public final static int color_swatch_margins_small = 0x7f080089;
    public final static int activity_dialog_window_min_width = 0x7f080013;
    public final static int disabled_alpha_material_light = 0x7f0800a3;
    public final static int disabled_alpha_material_dark = 0x7f0800a2;
    public final static int highlight_alpha_material_colored = 0x7f0800a7;
    public final static int highlight_alpha_material_dark = 0x7f0800a8;
    public final static int highlight_alpha_material_light = 0x7f0800a9;
    public final static int item_touch_helper_max_drag_scroll_per_frame = 0x7f0800aa;
    public final static int item_touch_helper_swipe_escape_max_velocity = 0x7f0800ab;
    public final static int item_touch_helper_swipe_escape_velocity = 0x7f0800ac;
    public final static int notification_large_icon_height = 0x7f0800ad;
    public final static int notification_large_icon_width = 0x7f0800ae;
    public final static int notification_subtext_size = 0x7f0800af;

    /**
     * drawer_item_height (0xa4) sits between drawer_margin (0xa5) and
     * drawer_text_additional_margin (0xa6) by value but not by position.
     */
    public final static int drawer_margin = 0x7f0800a5;
    public final static int drawer_item_height = 0x7f0800a4;
    public final static int drawer_text_additional_margin = 0x7f0800a6;

    /**
     * Common
     */
    public final static int text_size_medium = 0x7f08003c;
    /**
     * The camelCase spelling must be used exactly. It is a separate ID (0x38) from
     * textSizeExtraSmall (0x37), which is set in the static block.
     */
    public final static int textSizeSmall = 0x7f080038;
    public final static int text_size_large = 0x7f08003b;
    public final static int text_size_extra_large = 0x7f08003a;
    public final static int space_between_label_text = 0x7f0800b0;
    /**
     * These two begin with a capital letter yet are still static int fields, not nested types, so
     * DimenRes.MaterialHOSButtonText reads a number.
     */
    public final static int RoundedButtonCornerRadius = 0x7f08000a;
    public final static int MaterialHOSButtonText = 0x7f08004d;

    public final static int driver_document_image_size = 0x7f080029;

    /**
     * HOS
     */
    public final static int default_gap = 0x7f080019;
    /**
     * status_spinner_margin (0x36), status_circle_length_port (0x35) and status_circle_length_land
     * (0x34) run in descending value order, while the time_remaining fields below ascend from 0x3d
     * to 0x3f.
     */
    public final static int status_spinner_margin = 0x7f080036;
    public final static int status_circle_length_port = 0x7f080035;
    public final static int status_circle_length_land = 0x7f080034;
    public final static int time_remaining_circle_length_land = 0x7f08003d;
    public final static int time_remaining_circle_length_port = 0x7f08003e;
    public final static int time_remaining_circle_padding_land = 0x7f08003f;

    /**
     * Inspection
     */
    public final static int InspectionScreenTextSize = 0x7f080006;
    public final static int ChangeHistoryTextSize = 0x7f080005;

    public final static int ResponsiveTextSize_TableDialogHeader = 0x7f080007;
    public final static int RoadInspectionDataTextSize = 0x7f080008;
    public final static int RoadInspectionLabelTextSize = 0x7f080009;

    /**
     * Navigation
     */
    public final static int left_drawer_button_width = 0x7f08002e;

    /**
     * text_size_display_3 (0x39) differs from abc_text_size_display_3_material (0x7a) and
     * app_text_headline_display3 (0x15), so the three are not interchangeable.
     */
    public final static int text_size_display_3 = 0x7f080039;

    public final static int right_drawer_margin_left = 0x7f080031;

    /**
     * In this block the low bytes rise with the character order of the names, not with their
     * numeric suffix. For example, dp_120 (0x1e) falls between dp_10 (0x1d) and dp_15 (0x1f), and
     * dp_3 is 0x23.
     */
    public final static int dp_5 = 0x7f080025;
    public final static int dp_8 = 0x7f080028;
    public final static int dp_10 = 0x7f08001d;
    public final static int dp_15 = 0x7f08001f;
    public final static int dp_18 = 0x7f080020;
    public final static int dp_20 = 0x7f080021;
    public final static int dp_30 = 0x7f080024;
    public final static int dp_120 = 0x7f08001e;
    public final static int dp_25 = 0x7f080022;
    public final static int dp_50 = 0x7f080026;
    public final static int dp_3 = 0x7f080023;
    public final static int dp_70 = 0x7f080027;

    /**
     * Declared with no initializer, so it is a blank final that the language requires to be
     * assigned exactly once; that assignment is in the static block, and deleting it is a compile
     * error. Because it is not a constant expression, it cannot appear as a switch case label,
     * while the initialized fields can.
     */
    public final static int chartTextSize;
    public final static int chartHeight = 0x7f080017;

    /**
     * Same blank-final pattern as chartTextSize; its one assignment in the static block gives it
     * 0x7f08000b.
     */
    public final static int ViolationsCircleSize;

    /**
     * Styles for Dialogs
     */
    public final static int app_text_headline_medium = 0x7f080016;
    public final static int app_text_headline = 0x7f080014;
    public final static int dialog_large_min_width_minor = 0x7f08001b;
    public final static int dialog_large_min_width_major = 0x7f08001a;
    public final static int dialog_min_width_major = 0x7f08001c;
    public final static int dialog_min_fixed_width_major = 0x7f0800a0;
    public final static int dialog_padding_around_content = 0x7f0800a1;
    public final static int app_text_headline_display3 = 0x7f080015;

    /**
     * Screen Level
     */
    public final static int screen_edge_margins;
    /**
     * Its value 0x7f080037 is one below textSizeSmall's 0x7f080038.
     */
    public final static int textSizeExtraSmall;

    /**
     * HOS Log Editor
     */
    public final static int editlog_arrow_width = 0x7f08002a;
    public final static int editlog_date_width = 0x7f08002b;
    public final static int editlog_status_headerSize = 0x7f08002c;
    public final static int editlog_status_valueSize = 0x7f08002d;

    /**
     * Distinct from design_snackbar_text_size (0x9c) further down; the two names resolve different
     * entries.
     */
    public final static int snackbar_text_size = 0x7f080033;

    /**
     * Driverlog Entries
     */
    public static final int material_driverlog_column_min_width = 0x7f08002f;
    public static final int material_driverlog_column_right_margin = 0x7f080030;
    public static final int design_appbar_elevation = 0x7f08008b;
    public static final int design_bottom_sheet_modal_elevation = 0x7f08008c;
    public static final int design_fab_border_width = 0x7f08008e;
    public static final int design_fab_elevation = 0x7f08008f;
    public static final int design_fab_image_size = 0x7f080090;
    public static final int design_fab_size_mini = 0x7f080091;
    public static final int design_fab_size_normal = 0x7f080092;
    public static final int design_fab_translation_z_pressed = 0x7f080093;
    public static final int design_navigation_elevation = 0x7f080094;
    public static final int design_navigation_icon_padding = 0x7f080095;
    public static final int design_navigation_icon_size = 0x7f080096;
    public static final int design_navigation_max_width = 0x7f080044;
    public static final int design_navigation_padding_bottom = 0x7f080097;
    public static final int design_navigation_separator_vertical_padding = 0x7f080098;
    public static final int design_snackbar_action_inline_max_width = 0x7f080045;
    public static final int design_snackbar_background_corner_radius = 0x7f080046;
    public static final int design_snackbar_elevation = 0x7f080099;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f080047;
    public static final int design_snackbar_max_width = 0x7f080048;
    public static final int design_snackbar_min_width = 0x7f080049;
    public static final int design_snackbar_padding_horizontal = 0x7f08009a;
    public static final int design_snackbar_padding_vertical = 0x7f08009b;
    public static final int design_snackbar_padding_vertical_2lines = 0x7f08004a;
    public static final int design_snackbar_text_size= 0x7f08009c;
    public static final int design_tab_max_width = 0x7f08009d;
    public static final int design_tab_scrollable_min_width = 0x7f08004b;
    public static final int design_tab_text_size = 0x7f08009e;
    public static final int design_tab_text_size_2line = 0x7f08009f;
    /**
     * Declared last, though its value 0x8d lies between design_bottom_sheet_modal_elevation (0x8c)
     * and design_fab_border_width (0x8e).
     */
    public static final int design_bottom_sheet_modal_peek_height= 0x7f08008d;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Reading an initialized constant from another class does not initialize DimenRes, because
        // javac copied the value. Reading one of these four does, and this block runs first, so
        // callers never observe an unset value. None of the four depends on another, so their
        // order here does not matter.
        ViolationsCircleSize = 0x7f08000b;
        chartTextSize = 0x7f080018;
        screen_edge_margins = 0x7f080032;
        textSizeExtraSmall = 0x7f080037;
    }
}

/*
 * Gives each of 218 names a fixed int, so other code can pick an entry by field name instead of by
 * number. The class holds only public static final int fields with literal values, with no methods
 * and no mutable state, so there is no call order to keep and reading a field cannot fail. Values
 * rise by exactly one from 2130903040 to 2130903257, in the same character-code order as the
 * names, so each field equals 2130903040 plus its zero-based position. Every field is a
 * compile-time constant, so callers get the number copied into their own compiled code.
 */
package com.solnonia.vtlib;

/**
 * Each field is a constant expression, so fields can serve as switch case labels, and a switch
 * over several of them compiles because no two share a value. A changed value reaches callers only
 * once they are recompiled, because the old number was inlined at each use site.
 */
public final class LayoutIds {
    /**
     * This is the first and lowest value. The range 2130903040 to 2130903257 does not overlap the
     * ranges in MenuIds, SoundIds or XmlIds, so a number from any of these four classes matches
     * one field only.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    /**
     * Worked position check: this is the third name, so its value is 2130903040 + 2 = 2130903042.
     * The same sum locates any field; for example, the 100th name, dialog_switchtruck, is
     * 2130903040 + 99 = 2130903139.
     */
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_alert_dialog_button_bar_material = 2130903049;
    public static final int abc_alert_dialog_material = 2130903050;
    public static final int abc_dialog_title_material = 2130903051;
    public static final int abc_expanded_menu_layout = 2130903052;
    public static final int abc_list_menu_item_checkbox = 2130903053;
    public static final int abc_list_menu_item_icon = 2130903054;
    public static final int abc_list_menu_item_layout = 2130903055;
    public static final int abc_list_menu_item_radio = 2130903056;
    public static final int abc_popup_menu_header_item_layout = 2130903057;
    public static final int abc_popup_menu_item_layout = 2130903058;
    public static final int abc_screen_content_include = 2130903059;
    public static final int abc_screen_simple = 2130903060;
    public static final int abc_screen_simple_overlay_action_mode = 2130903061;
    public static final int abc_screen_toolbar = 2130903062;
    public static final int abc_search_dropdown_item_icons_2line = 2130903063;
    public static final int abc_search_view = 2130903064;
    public static final int abc_select_dialog_material = 2130903065;
    /**
     * The 26 names starting with abc_ fill 2130903040 to 2130903065 as one block, because the
     * values follow name order. This field continues the run at 2130903066 with no gap.
     */
    public static final int account_list_item = 2130903066;
    public static final int actionbar_indeterminate_progress = 2130903067;
    /**
     * The eight activity_ names take 2130903068 to 2130903075.
     */
    public static final int activity_gcm = 2130903068;
    public static final int activity_main = 2130903069;
    public static final int activity_media_report = 2130903070;
    public static final int activity_signup = 2130903071;
    public static final int activity_splash_screen = 2130903072;
    public static final int activity_vbus_service_debug = 2130903073;
    public static final int activity_vtlib_eula = 2130903074;
    public static final int activity_wva_qr_code_configuration = 2130903075;
    public static final int alert_fragment = 2130903076;
    public static final int alert_list_row = 2130903077;
    public static final int appcompat_simple_spinner_dropdown_item = 2130903078;
    public static final int asset_map_activity = 2130903079;
    public static final int asset_map_tooltips = 2130903080;
    public static final int bigger_font_list_item = 2130903081;
    public static final int change_password_dialog = 2130903082;
    public static final int cmd_main_activity = 2130903083;
    public static final int cmd_main_fragment = 2130903084;
    public static final int cmd_state_test = 2130903085;
    public static final int color_picker_dialog = 2130903086;
    public static final int color_picker_swatch = 2130903087;
    public static final int dailylog_card_driverlog = 2130903088;
    public static final int dailylog_card_inspections = 2130903089;
    public static final int date_picker = 2130903090;
    public static final int date_time_picker = 2130903091;
    public static final int default_form_picture_single = 2130903092;
    /**
     * The twelve design_ names take 2130903093 to 2130903104.
     */
    public static final int design_bottom_sheet_dialog = 2130903093;
    public static final int design_layout_snackbar = 2130903094;
    public static final int design_layout_snackbar_include = 2130903095;
    public static final int design_layout_tab_icon = 2130903096;
    public static final int design_layout_tab_text = 2130903097;
    public static final int design_menu_item_action_area = 2130903098;
    public static final int design_navigation_item = 2130903099;
    public static final int design_navigation_item_header = 2130903100;
    public static final int design_navigation_item_separator = 2130903101;
    public static final int design_navigation_item_subheader = 2130903102;
    public static final int design_navigation_menu = 2130903103;
    public static final int design_navigation_menu_item = 2130903104;
    /**
     * The 43 dialog_ names take 2130903105 to 2130903147, which is the largest block here that
     * shares one prefix.
     */
    public static final int dialog_accept_history = 2130903105;
    public static final int dialog_activity_layout = 2130903106;
    public static final int dialog_annotation = 2130903107;
    public static final int dialog_asset_association = 2130903108;
    public static final int dialog_comment_output_file = 2130903109;
    public static final int dialog_custom_title = 2130903110;
    public static final int dialog_directory_picker = 2130903111;
    public static final int dialog_driver_option_add_exception = 2130903112;
    public static final int dialog_driver_option_shipping_docs = 2130903113;
    public static final int dialog_driver_options = 2130903114;
    public static final int dialog_driver_options_add_remark = 2130903115;
    public static final int dialog_drivertraq_break_timer = 2130903116;
    public static final int dialog_drivertraq_history_change = 2130903117;
    public static final int dialog_drivertraq_log_form = 2130903118;
    public static final int dialog_drivertraq_miles_driven_today_by_state = 2130903119;
    public static final int dialog_drivertraq_recap = 2130903120;
    public static final int dialog_drivertraq_shipments = 2130903121;
    public static final int dialog_form_selection = 2130903122;
    public static final int dialog_gain_time_at = 2130903123;
    public static final int dialog_hos_recap = 2130903124;
    public static final int dialog_hos_warning = 2130903125;
    public static final int dialog_logout = 2130903126;
    public static final int dialog_malfunction_clear_list = 2130903127;
    public static final int dialog_message = 2130903128;
    public static final int dialog_message_custom = 2130903129;
    public static final int dialog_message_left_over_concrete = 2130903130;
    public static final int dialog_message_water_added = 2130903131;
    public static final int dialog_new_asset = 2130903132;
    public static final int dialog_new_equipment = 2130903133;
    public static final int dialog_password_reset = 2130903134;
    public static final int dialog_pin_pairing_wifi_direct = 2130903135;
    public static final int dialog_reassign_driving_time = 2130903136;
    public static final int dialog_shift_cycle_statistics = 2130903137;
    /**
     * An underscore sorts before any lowercase letter, so "switch_" comes ahead of "switchtruck".
     * That is why this field holds 2130903138 and dialog_switchtruck holds 2130903139.
     */
    public static final int dialog_switch_driver_authentication = 2130903138;
    public static final int dialog_switchtruck = 2130903139;
    public static final int dialog_sync = 2130903140;
    public static final int dialog_text_input = 2130903141;
    public static final int dialog_time_remaining_clocks = 2130903142;
    public static final int dialog_transfer_data = 2130903143;
    /**
     * This field and uncertified_logs_row are distinct names with distinct values, 2130903144 and
     * 2130903250, which are 106 apart.
     */
    public static final int dialog_uncerfied_logs = 2130903144;
    public static final int dialog_vbus_geometris_device_scan = 2130903145;
    public static final int dialog_view_history_suggestions = 2130903146;
    public static final int dialog_view_history_suggestions_list_row = 2130903147;
    public static final int directory_item_layout = 2130903148;
    public static final int drawer_list_item = 2130903149;
    public static final int drawer_nav_activity = 2130903150;
    /**
     * The three driver_history_spinner_ names take 2130903151 to 2130903153.
     */
    public static final int driver_history_spinner_clocks_row = 2130903151;
    public static final int driver_history_spinner_dropdown_row = 2130903152;
    public static final int driver_history_spinner_squares_row = 2130903153;
    public static final int driver_options_fragment = 2130903154;
    /**
     * The nine drivertraq_ names take 2130903155 to 2130903163. driver_options_fragment holds
     * 2130903154 and sorts just before them, because '_' comes before 't'.
     */
    public static final int drivertraq_document_grid_row = 2130903155;
    public static final int drivertraq_document_list_row = 2130903156;
    public static final int drivertraq_driver_log_inspection_list_row = 2130903157;
    public static final int drivertraq_driver_log_inspection_list_row_overflow = 2130903158;
    public static final int drivertraq_driver_logs_card = 2130903159;
    public static final int drivertraq_driver_logs_card_fragment = 2130903160;
    public static final int drivertraq_driverlog_and_inspection = 2130903161;
    public static final int drivertraq_log_view = 2130903162;
    public static final int drivertraq_main_hos_card_info = 2130903163;
    public static final int equipment_list_row = 2130903164;
    public static final int exception_list_row = 2130903165;
    public static final int form_field_template = 2130903166;
    public static final int form_list = 2130903167;
    public static final int form_list_row = 2130903168;
    /**
     * The seventeen fragment_ names take 2130903169 to 2130903185.
     */
    public static final int fragment_add_edit_document = 2130903169;
    public static final int fragment_asset = 2130903170;
    public static final int fragment_camera = 2130903171;
    public static final int fragment_driver_document = 2130903172;
    public static final int fragment_drivertraq_main_hos_clocks = 2130903173;
    public static final int fragment_drivertraq_main_hos_tile = 2130903174;
    public static final int fragment_equipment = 2130903175;
    public static final int fragment_help_and_support = 2130903176;
    public static final int fragment_login = 2130903177;
    public static final int fragment_malfunction_review = 2130903178;
    public static final int fragment_select_inspection_type = 2130903179;
    public static final int fragment_signature_change = 2130903180;
    public static final int fragment_user_settings_preference = 2130903181;
    public static final int fragment_vbus_connectivity_review = 2130903182;
    public static final int fragment_view_log = 2130903183;
    public static final int fragment_wifi_direct = 2130903184;
    public static final int fragment_wifi_direct_configuration_type = 2130903185;
    public static final int hos_preference_fragment = 2130903186;
    public static final int hos_recap_row_item = 2130903187;
    /**
     * The thirteen insp_ names take 2130903188 to 2130903200.
     */
    public static final int insp_areas_activity = 2130903188;
    public static final int insp_areas_fragment = 2130903189;
    public static final int insp_areas_list_row = 2130903190;
    public static final int insp_edit_area = 2130903191;
    public static final int insp_edit_area_list_row = 2130903192;
    public static final int insp_edit_item = 2130903193;
    public static final int insp_edit_item_list_row = 2130903194;
    public static final int insp_items_activity = 2130903195;
    public static final int insp_items_finish_fragment = 2130903196;
    public static final int insp_items_fragment = 2130903197;
    public static final int insp_items_list_row = 2130903198;
    public static final int insp_prop_mgt_add_or_edit = 2130903199;
    public static final int insp_severity_list_item = 2130903200;
    public static final int jobsite_add_or_edit = 2130903201;
    public static final int jobsite_list = 2130903202;
    public static final int jobsite_list_row = 2130903203;
    public static final int layout_form_item = 2130903204;
    public static final int layout_inspection_details = 2130903205;
    public static final int layout_previous_inspections = 2130903206;
    public static final int layout_selection_inspection_type_src = 2130903207;
    public static final int layout_truck_pictures = 2130903208;
    public static final int lesspadding_spinner_item = 2130903209;
    /**
     * The seven list_row_ names take 2130903210 to 2130903216. list_row_malfunciton_review and
     * list_row_malfunction_clear_list are adjacent, separate fields, 2130903211 and 2130903212,
     * ordered by the first character where their names differ.
     */
    public static final int list_row_asset = 2130903210;
    public static final int list_row_malfunciton_review = 2130903211;
    public static final int list_row_malfunction_clear_list = 2130903212;
    public static final int list_row_vbus_connection_status = 2130903213;
    public static final int list_row_vbus_geometris_device_scan = 2130903214;
    public static final int list_row_view_log = 2130903215;
    public static final int list_row_wifi_direct = 2130903216;
    public static final int location_fragment = 2130903217;
    /**
     * The six message_ names take 2130903218 to 2130903223.
     */
    public static final int message_add_or_edit_contact = 2130903218;
    public static final int message_configure_adapter_header = 2130903219;
    public static final int message_configure_adapter_listview = 2130903220;
    public static final int message_configure_fragment = 2130903221;
    public static final int message_fragment = 2130903222;
    public static final int message_widget = 2130903223;
    public static final int mileage_fragment = 2130903224;
    public static final int mileage_list_row = 2130903225;
    public static final int my_simple_spinner_dropdown = 2130903226;
    /**
     * The eight notification_ names take 2130903227 to 2130903234.
     */
    public static final int notification_media_action = 2130903227;
    public static final int notification_media_cancel_action = 2130903228;
    public static final int notification_template_big_media = 2130903229;
    public static final int notification_template_big_media_narrow = 2130903230;
    public static final int notification_template_lines = 2130903231;
    public static final int notification_template_media = 2130903232;
    public static final int notification_template_part_chronometer = 2130903233;
    public static final int notification_template_part_time = 2130903234;
    public static final int reauthenticate = 2130903235;
    public static final int reusable_workorder_list_row_land = 2130903236;
    /**
     * The five roadside_ names take 2130903237 to 2130903241.
     */
    public static final int roadside_inspection_fragment = 2130903237;
    public static final int roadside_inspection_header = 2130903238;
    public static final int roadside_inspection_row = 2130903239;
    public static final int roadside_inspection_start_fragment = 2130903240;
    public static final int roadside_inspection_status_logs = 2130903241;
    /**
     * The four select_dialog_ names take 2130903242 to 2130903245. They are separate from
     * abc_select_dialog_material, which is 2130903065.
     */
    public static final int select_dialog_item_material = 2130903242;
    public static final int select_dialog_multichoice_material = 2130903243;
    public static final int select_dialog_singlechoice_appbase = 2130903244;
    public static final int select_dialog_singlechoice_material = 2130903245;
    public static final int settings_toolbar = 2130903246;
    public static final int settings_toolbar_buttons = 2130903247;
    /**
     * This field is separate from appcompat_simple_spinner_dropdown_item (2130903078) and
     * my_simple_spinner_dropdown (2130903226). A caller that reads one of them gets only that
     * field's number.
     */
    public static final int support_simple_spinner_dropdown_item = 2130903248;
    public static final int switchtruck_spinner_item = 2130903249;
    public static final int uncertified_logs_row = 2130903250;
    public static final int vbus_disconnected_notification_bar = 2130903251;
    /**
     * The six workorder_ names take 2130903252 to 2130903257.
     */
    public static final int workorder_add_or_edit = 2130903252;
    public static final int workorder_check_in = 2130903253;
    public static final int workorder_check_out_confirmation_dialog = 2130903254;
    public static final int workorder_field_template = 2130903255;
    public static final int workorder_list = 2130903256;
    /**
     * This is the last and highest value: 2130903040 + 217 = 2130903257, which matches 218 fields
     * with no gaps. It sits 130855 below the lowest XmlIds value, 2131034112.
     */
    public static final int workorder_list_row = 2130903257;
}

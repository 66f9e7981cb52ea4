/*
 * Maps 1051 names to fixed int id values, all held as public static final fields of one final
 * class that has no other behavior. The fields come in two kinds. 315 carry their value in the
 * declaration and so are compile-time constants. The other 736 are blank finals that the static
 * block at the end assigns exactly once, when the class is initialized. Other code reads every
 * value by name, and nothing here computes, checks or changes one. Both kinds read the same at run
 * time, but only the first kind may appear where Java demands a constant expression, such as a
 * switch case label.
 */
package com.solnonia.vtlib;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would hold nothing because every member is static. The
 * fields appear in character-code order of their names: uppercase initials come first, and an
 * underscore sorts after uppercase letters but before lowercase ones. So actionInspEditAreas
 * precedes action_bar, and add_jobsite_btn precedes addressTv. The static block assigns in the
 * same order, which lets a reader match each blank final to its assignment by position.
 */
public final class ViewIds {
    /**
     * Blank final, so the static block must assign it exactly once, here 2131624473, before class
     * initialization finishes. Java rejects the class if that assignment is removed or repeated.
     * Its value does not come from a constant expression, so it is not a compile-time constant. A
     * switch label such as case ViewIds.LoginCoDriverBtn: will not compile, while reading it in an
     * if test or a method call works normally.
     */
    public static final int LoginCoDriverBtn;
    /**
     * Has its value in the declaration, which makes it a constant variable. javac copies
     * 2131624593 straight into every class that reads ViewIds.LoginLogo, and such a read does not
     * trigger initialization of this class. After this number changes, every class that uses it
     * must be recompiled, or it keeps the old number. The static block must never assign it, since
     * a final field may be assigned only once.
     */
    public static final int LoginLogo = 2131624593;
    /**
     * acceptBtn gets 2131624122 in the static block, one above declineBtn at 2131624121, so the
     * two values are adjacent even though their declarations are far apart. A field's place in the
     * list says nothing about its value; the value of a blank final has to be looked up in the
     * static block.
     */
    public static final int acceptBtn;
    public static final int accountNameEt;
    public static final int account_container;
    public static final int account_items;
    public static final int account_name;
    /**
     * action0 opens a run of consecutive constant values whose declarations are scattered by name.
     * Counting by the last three digits: action0 839, cancel_action 840,
     * status_bar_latest_event_content 841, media_actions 842, action_divider 843, line1 844, time
     * 845, chronometer 846, text2 847, line3 848, text 849, info 850 and end_padder 851. All
     * thirteen are constant-initialized, so switch statements may branch on any of them.
     */
    public static final int action0 = 2131624839;
    public static final int actionInspEditAreas;
    public static final int actionInspEditItems;
    public static final int actionMessageTV;
    /**
     * action_bar is 2131624041. It sits among action_bar_root 036, action_mode_bar_stub 037,
     * action_mode_bar 038, decor_content_parent 039, action_bar_container 040, action_context_bar
     * 042 and edit_query 043 (last three digits). All of these carry their value in the
     * declaration, so a changed number reaches other classes only when they are recompiled.
     */
    public static final int action_bar = 2131624041;
    /**
     * 2131623936 is the smallest value in the class, and 2131624986 (remove) is the largest. That
     * span holds exactly 1051 integers, the same as the number of fields. So the values can all
     * differ only if they fill the span with no gap. Nothing in Java checks that two fields
     * differ, and an equality test on ids cannot tell apart two names that share one value.
     */
    public static final int action_bar_activity_content = 2131623936;
    public static final int action_bar_container = 2131624040;
    public static final int action_bar_root = 2131624036;
    /**
     * The lowest values run in steps of one: action_bar_activity_content 2131623936,
     * action_bar_spinner 937, action_menu_divider 938, action_menu_presenter 939,
     * crash_reporting_present 940, home 941, item_touch_helper_previous_elevation 942,
     * progress_circular 943, progress_horizontal 944, showRightDrawerMenuItem 945,
     * split_action_bar 946, up 947 and view_offset_helper 948. Only showRightDrawerMenuItem in
     * that run is a blank final, so the two initialization styles do not split along value ranges.
     */
    public static final int action_bar_spinner = 2131623937;
    public static final int action_bar_subtitle = 2131624009;
    public static final int action_bar_title = 2131624008;
    public static final int action_context_bar = 2131624042;
    public static final int action_divider = 2131624843;
    public static final int action_menu_divider = 2131623938;
    public static final int action_menu_presenter = 2131623939;
    public static final int action_mode_bar = 2131624038;
    public static final int action_mode_bar_stub = 2131624037;
    /**
     * action_mode_close_button is 2131624010. It sits in a contiguous block: action_bar_title 008,
     * action_bar_subtitle 009, activity_chooser_view_content 011, expand_activities_button 012,
     * image 013, default_activity_button 014, list_item 015, icon 016, title 017, buttonPanel 018,
     * spacer 019, parentPanel 020, topPanel 021, title_template 022, alertTitle 023 and
     * contentPanel 024. Every member of that block is constant-initialized.
     */
    public static final int action_mode_close_button = 2131624010;
    public static final int activity_chooser_view_content = 2131624011;
    public static final int adHocRB;
    /**
     * add is 2131623964, followed by multiply 965, screen 966, src_atop 967, src_in 968, src_over
     * 969 and wrap_content 970. Next come bottom 971, center 972, center_horizontal 973,
     * center_vertical 974, end 975, fill_vertical 976, left 977, right 978, start 979 and top 980.
     * Short common words like these are easily hidden by a local variable of the same name after a
     * static import, so writing ViewIds.add keeps the reference unambiguous.
     */
    public static final int add = 2131623964;
    public static final int addDocumentsBtn;
    public static final int addDriverDocumentBtn;
    public static final int addExceptionBtn;
    public static final int addInspBtn = 2131624530;
    public static final int addInspectionBT;
    public static final int addNewEquipmentBtn;
    public static final int addRemarkBtn;
    public static final int add_jobsite_btn;
    public static final int add_jobsite_cancel;
    public static final int add_jobsite_name;
    public static final int add_jobsite_note;
    public static final int add_jobsite_ok;
    public static final int add_jobsite_street_address;
    public static final int add_new_button;
    public static final int addressTv;
    /**
     * adjust_height 2131623991 and adjust_width 992 come just before hybrid 993, satellite 994 and
     * terrain 995. Those last three are separate fields from mapType_hybrid, mapType_satellite and
     * mapType_terrain, which the static block sets to 2131624956, 957 and 958. A test comparing a
     * value from one set against a field from the other never matches.
     */
    public static final int adjust_height = 2131623991;
    public static final int adjust_width = 2131623992;
    public static final int alertAssetName;
    public static final int alertDate;
    public static final int alertFilterText;
    public static final int alertTitle = 2131624023;
    public static final int alertZoneDirection;
    public static final int alertZoneName;
    public static final int alert_asset;
    public static final int alert_button;
    public static final int alert_date;
    public static final int alert_direction;
    public static final int alert_icon;
    public static final int alert_zone;
    /**
     * always is 2131623996, and the run continues with collapseActionView 997, ifRoom 998, never
     * 999, withText 2131624000, icon_only 001, standard 002, wide 003, dark 004, light 005, fixed
     * 006 and scrollable 007. All are constant-initialized, so any of them may serve as a case
     * label.
     */
    public static final int always = 2131623996;
    public static final int appVersionTV;
    public static final int areaELV;
    public static final int areaList;
    public static final int arrow_leftIB;
    public static final int arrow_rightIB;
    public static final int assetIdText;
    public static final int assetName;
    public static final int assetNameText;
    public static final int asset_button;
    public static final int asset_icon;
    public static final int asset_info;
    public static final int asset_user;
    public static final int assignCategoriesBtn;
    /**
     * associatedFormsSpinner (2131624759), customizedFormsCB (758) and defaultFormsGrid (757)
     * carry their values in their declarations. The neighboring values assignCategoriesBtn (756),
     * inspectionStartBtn (755) and assetName (760) are blank finals. Adjacent values can therefore
     * differ in kind, and whether a field may appear in a switch has to be checked field by field.
     */
    public static final int associatedFormsSpinner = 2131624759;
    public static final int association_asset_spinner;
    public static final int association_category_spinner;
    public static final int auto = 2131623987;
    public static final int beginning = 2131623989;
    public static final int bluetoothLL;
    public static final int bottom = 2131623971;
    /**
     * Each layout and clock pair occupies two consecutive values, with the layout one below its
     * clock. driveLL 566 and driveClockTV 567, breakLL 568 and breakClockTV 569, shiftLL 570 and
     * shiftClockTV 571, cycleLL 572 and cycleClockTV 573 (last three digits). All eight are
     * constant-initialized.
     */
    public static final int breakClockTV = 2131624569;
    public static final int breakLL = 2131624568;
    public static final int breakLeftToDriveLegally = 2131624270;
    /**
     * break_arcprogress receives 2131624441 in the static block. Its siblings there are
     * drive_arcprogress 438, shift_arcprogress 439 and cycle_arcprogress 440. So in value order
     * the four run drive, shift, cycle, break, not in the alphabetical order in which they are
     * declared.
     */
    public static final int break_arcprogress;
    public static final int btCertify;
    /**
     * The three-letter button names hold ten consecutive values assigned in the static block,
     * shown by last three digits: btnDLI 161, btnISV 162, btnLDS 163, btnTJB 164, btnAJB 165,
     * btnPOU 166, btnWSH 167, btnTPL 168, btnIYD 169 and btnOSV 170. The declaration order, which
     * is alphabetical, differs from that value order.
     */
    public static final int btnAJB;
    public static final int btnAddAreaFromDialog;
    public static final int btnAddAreaFromList;
    public static final int btnAddItemFromDialog;
    public static final int btnAddItemFromList;
    public static final int btnAssetArrow;
    public static final int btnCamera;
    public static final int btnChangeSignature;
    public static final int btnComments;
    public static final int btnDLI;
    public static final int btnDateArrow;
    public static final int btnDirectionArrow;
    public static final int btnEditAreaName;
    public static final int btnEditItemName;
    public static final int btnFinish;
    public static final int btnISV;
    public static final int btnIYD;
    public static final int btnLDS;
    public static final int btnLastReportArrow;
    public static final int btnLaunchEditItemsActivity;
    public static final int btnMessage;
    public static final int btnNameArrow;
    public static final int btnOSV;
    public static final int btnPOU;
    public static final int btnRemoveArea;
    public static final int btnRemoveItem;
    public static final int btnRetry;
    public static final int btnSignUp;
    public static final int btnSwitchTruck;
    public static final int btnTJB;
    public static final int btnTPL;
    public static final int btnVoiceComment;
    public static final int btnWSH;
    public static final int btnZoneArrow;
    public static final int buttonLayout = 2131624608;
    public static final int buttonPanel = 2131624018;
    public static final int camera_button;
    public static final int camera_icon;
    public static final int cancelDateBtn;
    public static final int cancelRequestedDateTimeBtn;
    public static final int cancel_action = 2131624840;
    public static final int capture_button;
    public static final int capturedVideoDesc_text;
    public static final int cardHeader;
    public static final int carrier;
    public static final int cbException;
    public static final int cb_all_users;
    public static final int cb_logout_close_app;
    public static final int center = 2131623972;
    public static final int center_horizontal = 2131623973;
    public static final int center_vertical = 2131623974;
    public static final int certifyBT;
    public static final int changePasswordBtn;
    public static final int changeSignatureBtn;
    public static final int changeViewBtn;
    public static final int changeWorkerSignatureBtn;
    public static final int charsLeftLabel;
    public static final int charsLeftTv;
    public static final int checkAllCertifiedLogsBT;
    public static final int checkInButton;
    public static final int checkInTime;
    public static final int checkOutButton;
    /**
     * checkbox 2131624032, shortcut 033, radio 034 and submenuarrow 035 follow expanded_menu 031.
     * The two values just below, custom 030 and customPanel 029, are blank finals set in the
     * static block, although every other value around them is constant-initialized.
     */
    public static final int checkbox = 2131624032;
    public static final int chronometer = 2131624846;
    public static final int clip_horizontal = 2131623983;
    public static final int clip_vertical = 2131623984;
    public static final int closeBtn;
    public static final int coDriverId;
    public static final int coDriverName;
    public static final int co_drivers;
    public static final int collapseActionView = 2131623997;
    public static final int collapseEditHistoryBtn;
    /**
     * color_picker is 2131624171, color_picker_swatch 172 and color_picker_checkmark 173.
     * Declaration order places the checkmark before the swatch because the names sort that way,
     * while the values put the swatch first.
     */
    public static final int color_picker = 2131624171;
    public static final int color_picker_checkmark = 2131624173;
    public static final int color_picker_swatch = 2131624172;
    public static final int command_alkon_button;
    public static final int command_alkon_icon;
    public static final int commentDialogTitle;
    public static final int confirmPasswordET;
    public static final int connectBtn;
    public static final int container_account_progress;
    /**
     * container_object_progress holds its value 2131624433 in the declaration. The matching
     * container_account_progress is a blank final assigned 2131624429. The values in between run
     * tv_account 430, progress_account 431 and tv_account_progress 432, and after it come
     * tv_object 434, progress_object 435 and tv_object_progress 436. Of that block, only
     * container_object_progress can serve as a switch label.
     */
    public static final int container_object_progress = 2131624433;
    public static final int contentPanel = 2131624024;
    public static final int continuousCapture_afl;
    public static final int continuousCapture_surfaceView;
    public static final int copyrightTV = 2131624117;
    public static final int counterWrapper = 2131624506;
    public static final int crash_reporting_present = 2131623940;
    public static final int currentDriver;
    public static final int currentFolderPathTV;
    public static final int currentLocation;
    public static final int currentPasswordET;
    public static final int custom;
    public static final int customFieldContainer;
    public static final int customMessageBtn;
    public static final int customMessageEt;
    /**
     * customMessageLL is 2131624400, and customMessageEt is assigned 401 in the static block. Just
     * below sit list_header 396, list 397, spinnerView 398 and messageTypeSpinner 399, and just
     * above come messageWithUnitLL 402, valueEt 403 and unitSpinner 404.
     */
    public static final int customMessageLL = 2131624400;
    public static final int customPanel;
    public static final int customizedFormsCB = 2131624758;
    public static final int cycleClockTV = 2131624573;
    public static final int cycleDutyTimeLeftInCycle;
    public static final int cycleLL = 2131624572;
    public static final int cycleTV;
    public static final int cycle_arcprogress;
    /**
     * dailyLogsCounterHeaderRL 2131624504 lies in a consecutive stretch. cycleTV 503 and
     * checkAllCertifiedLogsBT 505 are on either side, then come counterWrapper 506, selectedLogTV
     * 507, selectedLogLabelTV 508, selectedLogClearBT 509, multipleLogEmailBTN 510, recyclerView
     * 511 and gridChart 512. The kinds alternate irregularly, so each field's kind has to be read
     * from its own declaration.
     */
    public static final int dailyLogsCounterHeaderRL = 2131624504;
    public static final int dark = 2131624004;
    public static final int dataDiagnosticIndicators;
    public static final int datePicker1;
    public static final int datePicker2;
    public static final int debugCmdAlkonStateChangeBtn;
    public static final int debugging_preferences = 2131624947;
    public static final int declineBtn;
    public static final int decor_content_parent = 2131624039;
    public static final int defaultFormsGrid = 2131624757;
    public static final int default_activity_button = 2131624014;
    public static final int deleteAllEventsBtn;
    public static final int deleteEquipmentBtn;
    public static final int deleteEventsBtn;
    public static final int delete_contact;
    /**
     * design_bottom_sheet is 2131624202. It lies in a run starting at touch_outside 201 and
     * continuing with snackbar_text 203, snackbar_action 204, navigation_header_container 205,
     * design_navigation_view 206, design_menu_item_text 207, design_menu_item_action_area_stub 208
     * and design_menu_item_action_area 209. The two snackbar names are blank finals, and the rest
     * carry constants.
     */
    public static final int design_bottom_sheet = 2131624202;
    public static final int design_menu_item_action_area = 2131624209;
    public static final int design_menu_item_action_area_stub = 2131624208;
    public static final int design_menu_item_text = 2131624207;
    public static final int design_navigation_view = 2131624206;
    public static final int dialogTitle;
    public static final int disableHome = 2131623952;
    public static final int displayDateBtn;
    public static final int distSinceLastGpsFixET;
    public static final int distanceTV;
    public static final int documentActionDeleteBtn;
    public static final int documentActionEditBtn;
    public static final int documentCancelBtn;
    public static final int documentDeleteBtn;
    public static final int documentIV;
    public static final int documentImageIV;
    public static final int documentNoteET;
    public static final int documentReferenceNoET;
    public static final int documentTypeSpinner;
    public static final int documentTypeTV;
    public static final int documenteDateTV;
    public static final int drawer_icon;
    public static final int drawer_layout;
    public static final int drawer_title;
    public static final int driveClockTV = 2131624567;
    public static final int driveLL = 2131624566;
    public static final int drive_arcprogress;
    public static final int driverId;
    /**
     * The three driver images alternate with blank finals: driverImageIV 514, driverNameTV 515,
     * driverImageIV2 516, truckIdTV 517, driverImageIV3 518 and trailerIdTV 519 (last three
     * digits). Only the three image ids are compile-time constants.
     */
    public static final int driverImageIV = 2131624514;
    public static final int driverImageIV2 = 2131624516;
    public static final int driverImageIV3 = 2131624518;
    public static final int driverInspectorRB;
    public static final int driverLicenseNumber;
    public static final int driverLicenseState;
    public static final int driverName;
    public static final int driverNameTV;
    public static final int driverOptionRemarkLocationEt;
    public static final int driverOptionRemarkTextEt;
    /**
     * driverOptionValue is 2131624266. manifestNumberET 264 and shipperCommodityET 265 come before
     * it, and driverOptionRemarkLocationEt 267 and driverOptionRemarkTextEt 268 come after. Next
     * are onBreakForMinutes 269 and breakLeftToDriveLegally 270, both declared with constants.
     */
    public static final int driverOptionValue = 2131624266;
    public static final int driverOptionsBtn;
    public static final int driverStatus;
    public static final int drivertraq_button;
    public static final int drivertraq_icon;
    /**
     * dummyViewToAddSpace is 2131624492, between cardHeader 491 and selectLogCB 493. Then come
     * logDateTV 494, recapBT 495, tvViolationLabel 496, tvViolation 497, llViolationsWrapper 498
     * and certifyBT 499.
     */
    public static final int dummyViewToAddSpace = 2131624492;
    public static final int durationTV;
    public static final int dutyHistoryLL;
    public static final int dutyHistorySp;
    /**
     * dutyStatusCircle is 2131624559, with listViewHeaderLL 558 below it and dutyStatusIconIV 560
     * and dutyHistorySp 561 above. Just beyond come tvShiftResetLabel 562 and tvShiftReset 563,
     * which are constant-initialized like this field.
     */
    public static final int dutyStatusCircle = 2131624559;
    public static final int dutyStatusIconIV;
    public static final int dvOptionCargoTypeSp;
    public static final int dvOptionCoDriverEt;
    public static final int dvOptionCycleTypeSp;
    public static final int dvOptionRulesLl;
    public static final int dvOptionStartHourOfDay;
    public static final int editCycleResetBtn;
    public static final int editDriverLogFormBtn;
    public static final int editEquipmentBtn;
    /**
     * editEvent is 2131624982 and reassignEvent 983. The top three values, email 984, view 985 and
     * remove 986, are blank finals set in the static block. The largest value still fits easily in
     * an int: 2147483647 minus 2131624986 leaves 15858661.
     */
    public static final int editEvent = 2131624982;
    public static final int editEventsBtn;
    public static final int editLogCarrierDotNumberTV;
    public static final int editLogCarrierIdTV;
    public static final int editLogDriverTV;
    public static final int editLogOdometerBeginTV;
    public static final int editLogOdometerEndTV;
    public static final int editLogShippingDocsManifestTV;
    public static final int editLogShippingDocsShipperCommodityTV;
    public static final int editLogStatusChangeBTN;
    public static final int editLogTrailerIdTV;
    public static final int editLogTruckIdTV;
    public static final int editMilesDrivenBtn;
    public static final int editShipmentsBtn;
    public static final int edit_contact;
    public static final int edit_query = 2131624043;
    public static final int edit_text;
    public static final int editorContainer;
    public static final int elapsedTime;
    public static final int eldId;
    public static final int eldMalfunctionIndicators;
    public static final int eldManufacturer;
    public static final int elfExceptionsBtn;
    public static final int email;
    public static final int emailLL;
    public static final int emailLogsBtn;
    public static final int emailLogsLabel;
    public static final int email_contact;
    public static final int end = 2131623975;
    public static final int endBreakBtn;
    public static final int end_padder = 2131624851;
    public static final int enterAlways = 2131623959;
    public static final int enterAlwaysCollapsed = 2131623960;
    public static final int enterShippingDocsBtn;
    public static final int enter_email_address;
    public static final int enter_message_et;
    public static final int enter_name_et;
    public static final int enter_sms_number;
    public static final int equipmentNameEt;
    public static final int equipmentNameTv;
    public static final int equipmentTypeTv;
    public static final int errorMessage;
    public static final int error_message;
    public static final int etCarrier;
    public static final int etCarrierDotNumber;
    /**
     * The seven etCode values step by 6 from 2131624295, so etCode n equals 2131624295 plus 6
     * times (n minus 1). etCode4 is 2131624295 + 18 = 2131624313, and etCode7 is 2131624331.
     */
    public static final int etCode1 = 2131624295;
    public static final int etCode2 = 2131624301;
    public static final int etCode3 = 2131624307;
    public static final int etCode4 = 2131624313;
    public static final int etCode5 = 2131624319;
    public static final int etCode6 = 2131624325;
    public static final int etCode7 = 2131624331;
    public static final int etDriver;
    public static final int etEmailAddress;
    /**
     * Within each step of six, the fields of one index sit in consecutive values: etCode, etState,
     * etLoaded, etEmpty, etRouted, etFuel. For index 1 that is 295 through 300 in the last three
     * digits. etEmpty n is therefore 2131624298 plus 6 times (n minus 1), and etEmpty6 is
     * 2131624328.
     */
    public static final int etEmpty1 = 2131624298;
    public static final int etEmpty2 = 2131624304;
    public static final int etEmpty3 = 2131624310;
    public static final int etEmpty4 = 2131624316;
    public static final int etEmpty5 = 2131624322;
    public static final int etEmpty6 = 2131624328;
    /**
     * etEmptyTotal is 2131624334, assigned in the static block. In the seventh step, etCode7 331
     * and etState7 332 are followed by etLoadedTotal 333 and etEmptyTotal 334 rather than
     * etLoaded7 and etEmpty7, and then by etFuel7 335. So the six-step stride holds only for
     * indices 1 to 6.
     */
    public static final int etEmptyTotal;
    public static final int etExceptionRemarks;
    public static final int etFirstName;
    /**
     * etFrom values step by 4 from 2131624346, because each index packs etOrder, etWeight, etFrom
     * and etTo into four consecutive values. etFrom3 is 2131624346 + 8 = 2131624354.
     */
    public static final int etFrom1 = 2131624346;
    public static final int etFrom2 = 2131624350;
    public static final int etFrom3 = 2131624354;
    public static final int etFrom4 = 2131624358;
    public static final int etFrom5 = 2131624362;
    /**
     * etFuel1 through etFuel6 follow the six-step stride, with etFuel n equal to 2131624300 plus 6
     * times (n minus 1), ending at 330. etFuel7 is 335, not 336, because the two totals take the
     * slots after etState7.
     */
    public static final int etFuel1 = 2131624300;
    public static final int etFuel2 = 2131624306;
    public static final int etFuel3 = 2131624312;
    public static final int etFuel4 = 2131624318;
    public static final int etFuel5 = 2131624324;
    public static final int etFuel6 = 2131624330;
    public static final int etFuel7 = 2131624335;
    public static final int etHoursAvailableTomorrow;
    public static final int etLastName;
    public static final int etLoaded1 = 2131624297;
    public static final int etLoaded2 = 2131624303;
    public static final int etLoaded3 = 2131624309;
    public static final int etLoaded4 = 2131624315;
    public static final int etLoaded5 = 2131624321;
    public static final int etLoaded6 = 2131624327;
    public static final int etLoadedTotal;
    public static final int etOnDutyHoursToday;
    /**
     * etOrder n equals 2131624344 plus 4 times (n minus 1). etOrder1 is 344, etOrder2 348, and
     * etOrder5 2131624360, in step with etWeight, etFrom and etTo at offsets 1, 2 and 3.
     */
    public static final int etOrder1 = 2131624344;
    public static final int etOrder2 = 2131624348;
    public static final int etOrder3 = 2131624352;
    public static final int etOrder4 = 2131624356;
    public static final int etOrder5 = 2131624360;
    public static final int etPhoneNum;
    public static final int etRouted1 = 2131624299;
    public static final int etRouted2 = 2131624305;
    public static final int etRouted3 = 2131624311;
    public static final int etRouted4 = 2131624317;
    public static final int etRouted5 = 2131624323;
    public static final int etRouted6 = 2131624329;
    /**
     * The three etSecond rows pack four fields per index in consecutive values: etSecondOrder,
     * etSecondCollectBilled, etSecondAmountCollected, etSecondMailedCollectedFrom. They start at
     * 2131624364 right after etTo5 at 363. etSecondAmountCollected n is 2131624366 plus 4 times (n
     * minus 1), so etSecondAmountCollected3 is 374.
     */
    public static final int etSecondAmountCollected1 = 2131624366;
    public static final int etSecondAmountCollected2 = 2131624370;
    public static final int etSecondAmountCollected3 = 2131624374;
    public static final int etSecondCollectBilled1 = 2131624365;
    public static final int etSecondCollectBilled2 = 2131624369;
    public static final int etSecondCollectBilled3 = 2131624373;
    public static final int etSecondMailedCollectedFrom1 = 2131624367;
    public static final int etSecondMailedCollectedFrom2 = 2131624371;
    public static final int etSecondMailedCollectedFrom3 = 2131624375;
    public static final int etSecondOrder1 = 2131624364;
    public static final int etSecondOrder2 = 2131624368;
    public static final int etSecondOrder3 = 2131624372;
    public static final int etShippingDocsManifest;
    public static final int etShippingDocsShipperCommodity;
    /**
     * etState n equals 2131624296 plus 6 times (n minus 1). It is always one above etCode of the
     * same index, so etState7 is 2131624332 while etCode7 is 2131624331.
     */
    public static final int etState1 = 2131624296;
    public static final int etState2 = 2131624302;
    public static final int etState3 = 2131624308;
    public static final int etState4 = 2131624314;
    public static final int etState5 = 2131624320;
    public static final int etState6 = 2131624326;
    public static final int etState7 = 2131624332;
    /**
     * etTo n equals 2131624347 plus 4 times (n minus 1), so etTo5 is 2131624363. That value is the
     * last of the etOrder, etWeight, etFrom and etTo block before the etSecond rows begin.
     */
    public static final int etTo1 = 2131624347;
    public static final int etTo2 = 2131624351;
    public static final int etTo3 = 2131624355;
    public static final int etTo4 = 2131624359;
    public static final int etTo5 = 2131624363;
    public static final int etTotalHoursWithin;
    public static final int etTrailerName;
    public static final int etVehicleName;
    /**
     * etWeight n equals 2131624345 plus 4 times (n minus 1). etWeight5 is 2131624361, one below
     * etFrom5 at 362.
     */
    public static final int etWeight1 = 2131624345;
    public static final int etWeight2 = 2131624349;
    public static final int etWeight3 = 2131624353;
    public static final int etWeight4 = 2131624357;
    public static final int etWeight5 = 2131624361;
    /**
     * The event rows share one layout of values. Each LL id is immediately followed by its text
     * ids, for example eventTypeLL 212, eventTypeOriginalTV 213 and eventTypeChangesTV 214. Rows
     * with one text field use two values, such as eventLocationLL 221 and eventLocationTV 222. The
     * groups run from 211 (eventHeaderLL) to 242 (eventOdometerChangesTV).
     */
    public static final int eventCoDriverNameLL;
    public static final int eventCoDriverNameTV;
    public static final int eventDateChangesTV;
    public static final int eventDateLL;
    public static final int eventDateOriginalTV;
    public static final int eventEngineHoursLL;
    public static final int eventEngineHoursTV;
    public static final int eventFromChangesTV;
    public static final int eventFromLL;
    public static final int eventFromOriginalTV;
    /**
     * eventHeaderLL is assigned 2131624211, one above actionMessageTV at 210. The event rows then
     * follow in this order: type, date, start time, location, engine hours, vehicle miles, VIN,
     * from, co-driver, note, reason, odometer. That order is not alphabetical.
     */
    public static final int eventHeaderLL;
    public static final int eventLocationLL;
    public static final int eventLocationTV;
    public static final int eventNoteChangesTV;
    public static final int eventNoteLL;
    public static final int eventNoteOriginalTV;
    public static final int eventOdometerChangesTV;
    public static final int eventOdometerLL;
    public static final int eventOdometerOriginalTV;
    public static final int eventReasonChangesTV;
    public static final int eventReasonLL;
    public static final int eventReasonOriginalTV;
    public static final int eventStartTimeChangesTV;
    public static final int eventStartTimeLL;
    public static final int eventStartTimeOriginalTV;
    public static final int eventTypeChangesTV;
    public static final int eventTypeLL;
    public static final int eventTypeOriginalTV;
    public static final int eventVehicleMilesLL;
    public static final int eventVehicleMilesTV;
    public static final int eventVinLL;
    public static final int eventVinTV;
    public static final int event_timeTV;
    public static final int exemptDriverStatus;
    public static final int exitUntilCollapsed = 2131623961;
    public static final int expandEditHistoryBtn;
    public static final int expand_activities_button = 2131624012;
    public static final int expandableContent;
    public static final int expanded_menu = 2131624031;
    public static final int fieldContainer;
    public static final int fieldName;
    public static final int fieldValue;
    public static final int fieldValueEditor;
    public static final int fileCommentET;
    public static final int fill = 2131623985;
    public static final int fill_horizontal = 2131623986;
    public static final int fill_vertical = 2131623976;
    public static final int fixed = 2131624006;
    public static final int forgotPasswordTv;
    /**
     * The form actions occupy consecutive constant values: addInspBtn 530, formFullAddress 531,
     * formEmailInspctBtn 532, formEditInspctBtn 533, formPerformInspctBtn 534 and
     * formDeleteInspectBtn 535. The names are used as written, with both Inspct and Inspect
     * spellings, and each must be referenced exactly as declared.
     */
    public static final int formDeleteInspectBtn = 2131624535;
    public static final int formEditInspctBtn = 2131624533;
    public static final int formEmailInspctBtn = 2131624532;
    public static final int formFullAddress = 2131624531;
    public static final int formPerformInspctBtn = 2131624534;
    /**
     * form_container 2131624717 and form_spinner 718 are bracketed by inspHeader 714,
     * inspAddressSpinnerContainer 715 and inspJobSiteSp 716 below, and inspCancelBtn 719 and
     * inspOkBtn 720 above. All seven are constant-initialized.
     */
    public static final int form_container = 2131624717;
    public static final int form_spinner = 2131624718;
    public static final int frame_container;
    public static final int gainTimeAtBtn;
    public static final int gainTimeDetailsLL;
    public static final int gainTimeHowMuchTv;
    public static final int gainTimeNaMessage;
    public static final int gainTimeWhenTv;
    public static final int gainTimeWhichTv;
    public static final int gcm_activity_tv;
    public static final int gcm_close_btn;
    /**
     * gridChart is the only compile-time constant among recyclerView 2131624511, gridChart 512 and
     * gridView 513. The two neighbors are blank finals and cannot serve as case labels.
     */
    public static final int gridChart = 2131624512;
    public static final int gridView;
    public static final int groupIndicator;
    public static final int hcv = 2131624135;
    public static final int header_last_report;
    public static final int header_name;
    public static final int history_changeSP;
    public static final int history_change_reasonSP;
    /**
     * home 2131623941 is separate from the display-option names disableHome 952, homeAsUp 953,
     * none 954, showCustom 955, showHome 956, showTitle 957 and useLogo 958, which form their own
     * consecutive run.
     */
    public static final int home = 2131623941;
    public static final int homeAsUp = 2131623953;
    public static final int horizontalSeparator;
    public static final int hosWarningMessageTv;
    public static final int hosWarningOkButton;
    public static final int hybrid = 2131623993;
    public static final int icon = 2131624016;
    public static final int iconIV;
    public static final int icon_only = 2131624001;
    public static final int ifRoom = 2131623998;
    public static final int image = 2131624013;
    public static final int imageView;
    public static final int image_report_cancel_button;
    public static final int image_report_message;
    public static final int image_report_ok_button;
    public static final int info = 2131624850;
    public static final int inspAddressSpinnerContainer = 2131624715;
    public static final int inspCancelBtn = 2131624719;
    /**
     * inspDefaultFormBtn 2131624199 and inspDefaultForm 200 sit between requestedDateTimeBtn 198,
     * a blank final, and touch_outside 201.
     */
    public static final int inspDefaultForm = 2131624200;
    public static final int inspDefaultFormBtn = 2131624199;
    public static final int inspElapsedTimeTv;
    public static final int inspFinishSignatureIV;
    public static final int inspHeader = 2131624714;
    public static final int inspItemsInspectedTv;
    public static final int inspItemsRemainingContainter;
    public static final int inspJobSiteSp = 2131624716;
    public static final int inspListMissed;
    public static final int inspListNoneTv;
    public static final int inspOkBtn = 2131624720;
    /**
     * inspSignatureContainer 2131624696 is constant-initialized, while customFieldContainer 695
     * and inspFinishSignatureIV 697 are assigned in the static block, as are btnChangeSignature
     * 698 and btnFinish 699.
     */
    public static final int inspSignatureContainer = 2131624696;
    public static final int inspStartTimeTv;
    public static final int insp_area_list;
    public static final int insp_area_list_area_name;
    public static final int insp_area_list_remaining;
    public static final int insp_button;
    public static final int insp_form_name_separator;
    public static final int insp_icon;
    public static final int insp_item_list;
    public static final int insp_pass_all;
    /**
     * inspectNestedScrollViewRoot 2131624607 and buttonLayout 608 carry constants. signaturePad
     * 609, signatureClearBtn 610 and signatureDoneBtn 611 are blank finals, as are
     * viewLogLeftArrowIB 604, viewLogDateTV 605 and viewLogRightArrowIB 606 just below.
     */
    public static final int inspectNestedScrollViewRoot = 2131624607;
    public static final int inspectionDateTV;
    public static final int inspectionListInspector;
    public static final int inspectionListStatus;
    public static final int inspectionListTime;
    public static final int inspectionListType;
    public static final int inspectionOverflowMenuBtn;
    public static final int inspectionStartBtn;
    public static final int inspectionTrailerIdTV;
    public static final int inspectionTruckIdTV;
    public static final int itemLayout;
    public static final int item_detail_fragment;
    public static final int item_touch_helper_previous_elevation = 2131623942;
    public static final int itemsList;
    public static final int ivFormThumbnail;
    public static final int ivSeverity;
    public static final int jobsiteCreateWorkOrderBtn;
    public static final int jobsiteDeleteBtn;
    public static final int jobsiteEditJobSiteBtn;
    public static final int jobsiteFullAddress;
    public static final int jobsiteName;
    public static final int jobsite_add_or_edit_header;
    public static final int jobsite_button;
    public static final int jobsite_icon;
    public static final int labelTV;
    public static final int lastReportFilterText;
    public static final int lastReportText;
    public static final int latitudeET;
    public static final int latlonLL;
    /**
     * The inspection header ids run consecutively from 2131624737: lblInspectionTruckId 737,
     * inspectionTruckIdTV 738, vehicleSpinner 739, lblInspectionTrailerId 740,
     * inspectionTrailerIdTV 741, trailerSpinner 742, lblInspectionDate 743 and inspectionDateTV
     * 744. After them come lblInspectionType 745, rgInspectionType 746, preTripRB 747, postTripRB
     * 748, adHocRB 749, lblInspectionInspector 750, rgInspectionInspector 751 and the three
     * inspector RB ids 752 to 754.
     */
    public static final int lblInspectionDate = 2131624743;
    public static final int lblInspectionInspector = 2131624750;
    public static final int lblInspectionTrailerId = 2131624740;
    public static final int lblInspectionTruckId = 2131624737;
    public static final int lblInspectionType = 2131624745;
    public static final int lblRepairNotes;
    public static final int lblRepairStatus;
    public static final int lblSubItemImage;
    public static final int lblSubItemName;
    public static final int left = 2131623977;
    public static final int leftOverConcreteBtn;
    public static final int licensePlateEt;
    public static final int licensePlateTv;
    public static final int light = 2131624005;
    public static final int line1 = 2131624844;
    public static final int line3 = 2131624848;
    public static final int linearLayout1 = 2131624194;
    public static final int linearLayout2 = 2131624190;
    public static final int linear_inspectionListView;
    public static final int linear_statusListView;
    public static final int list;
    public static final int listMode = 2131623949;
    public static final int listView;
    public static final int listViewAcceptBtn;
    public static final int listViewBeginTimeTV;
    public static final int listViewCycleResetLL;
    public static final int listViewDateTV;
    public static final int listViewDurationTV;
    public static final int listViewDutyTV;
    public static final int listViewEventTypeTV;
    public static final int listViewFromTV;
    public static final int listViewHeaderLL;
    public static final int listViewLocationTV;
    public static final int listViewNonCycleResetLL;
    public static final int listViewNotesTV;
    public static final int listViewRejectBtn;
    public static final int listViewRowNumTV;
    public static final int listViewStartTimeTV;
    public static final int listViewViolationsTV;
    public static final int list_header = 2131624396;
    public static final int list_item = 2131624015;
    public static final int list_view_description;
    /**
     * ll70hr8d is 2131624337, directly after etOnDutyHoursToday 336. It is followed by
     * tvRecapHeader 338, tvTotalHoursWithin 339, etTotalHoursWithin 340, textView6 341,
     * etHoursAvailableTomorrow 342 and textView12 343.
     */
    public static final int ll70hr8d = 2131624337;
    public static final int llEditHistory;
    public static final int llExceptions;
    public static final int llListView;
    public static final int llRecapCycleReset;
    public static final int llRecapCycleResetToday;
    public static final int llRepairUpdate;
    public static final int llRetryWebView;
    public static final int llViolationsWrapper;
    public static final int locationET;
    public static final int location_button;
    public static final int location_icon;
    public static final int logDateTV;
    public static final int loginBtn;
    public static final int logout_ic;
    public static final int longitudeET;
    public static final int lrDebugginRowLL;
    public static final int lrDistSinceGpsFix;
    public static final int lrDuration;
    public static final int lrLatitude;
    /**
     * lrListViewNonCycleResetLL 2131624892 is the only constant among the lr ids. The others are
     * assigned consecutively: lrLogTime 893, lrLogLocation 894, lrDuration 895, lrLogOdometer 896,
     * lrLogEngineHours 897, lrLogEventType 898, lrLogOrigin 899, lrDebugginRowLL 900, lrLongitude
     * 901, lrLatitude 902 and lrDistSinceGpsFix 903.
     */
    public static final int lrListViewNonCycleResetLL = 2131624892;
    public static final int lrLogEngineHours;
    public static final int lrLogEventType;
    public static final int lrLogLocation;
    public static final int lrLogOdometer;
    public static final int lrLogOrigin;
    public static final int lrLogTime;
    public static final int lrLongitude;
    public static final int lvExceptions;
    public static final int lvForms;
    public static final int makePrimaryDriver;
    public static final int manifestNumberET;
    public static final int map;
    public static final int mapType;
    /**
     * mapType_hybrid receives 2131624956. The group in value order is mapType 954, mapType_normal
     * 955, mapType_hybrid 956, mapType_satellite 957 and mapType_terrain 958, which differs from
     * the alphabetical declaration order.
     */
    public static final int mapType_hybrid;
    public static final int mapType_normal;
    public static final int mapType_satellite;
    public static final int mapType_terrain;
    public static final int map_button;
    public static final int map_icon;
    public static final int mechanicInspectorRB;
    public static final int media_actions = 2131624842;
    public static final int menu_assetmap;
    public static final int menu_diagnostic_indicator;
    public static final int menu_edit_suggestions;
    /**
     * menu_inspection 2131624977 and menu_show_completed_inspection 978 are constant-initialized.
     * Their neighbors menu_refresh 976, menu_settings 979 and menu_logout 980 are blank finals,
     * followed by switch_cam 981, a constant.
     */
    public static final int menu_inspection = 2131624977;
    public static final int menu_logout;
    public static final int menu_malfunction_indicator;
    public static final int menu_my_location;
    public static final int menu_refresh;
    public static final int menu_settings;
    public static final int menu_show_alerts;
    public static final int menu_show_asset_paths;
    public static final int menu_show_completed_inspection = 2131624978;
    public static final int menu_show_way_points;
    public static final int menu_show_zones;
    public static final int menu_way_point_arrow;
    public static final int menu_way_point_diamond;
    public static final int menu_way_point_flag;
    public static final int menu_workorders;
    /**
     * menu_workorders_date_view is the only constant in its group. In value order the group is
     * menu_workorders 969, display_all 970, display_closed 971, date_view 972, display_today 973,
     * display_date 974 and display_all_days 975.
     */
    public static final int menu_workorders_date_view = 2131624972;
    public static final int menu_workorders_display_all;
    public static final int menu_workorders_display_all_days;
    public static final int menu_workorders_display_closed;
    public static final int menu_workorders_display_date;
    public static final int menu_workorders_display_today;
    public static final int message;
    /**
     * messageLabel 2131624817 and nameLabel 815 are constants, interleaved with the blank finals
     * enter_name_et 816 and enter_message_et 818. After them come add_new_button 819 and
     * test_button 820.
     */
    public static final int messageLabel = 2131624817;
    public static final int messageTypeSpinner = 2131624399;
    public static final int messageWithUnitLL = 2131624402;
    public static final int message_address;
    public static final int message_configureButton;
    public static final int message_lon_lat_textview;
    public static final int message_messageButton;
    public static final int mf_action;
    public static final int mf_code;
    public static final int mf_date;
    public static final int mf_description;
    public static final int mf_time;
    public static final int middle = 2131623990;
    public static final int mileage;
    public static final int mileageElapsedTimeTv;
    public static final int mileageStartButton;
    public static final int mileageStopButton;
    public static final int mileage_button;
    public static final int mileage_icon;
    public static final int mileage_recording_no_past_sqlite_trips;
    public static final int mileage_recording_trip_start_time;
    public static final int milesToday;
    public static final int mini = 2131623988;
    public static final int multipleDocumentEmailBtn;
    public static final int multipleLogEmailBTN;
    public static final int multiply = 2131623965;
    public static final int nameLabel = 2131624815;
    public static final int nameTv;
    public static final int navigation_header_container = 2131624205;
    public static final int navigation_items;
    /**
     * negative is assigned 2131624245 and positive 246, the values right after message at 244.
     */
    public static final int negative;
    public static final int never = 2131623999;
    public static final int newAssetBtn;
    public static final int newPasswordET;
    public static final int noInspections;
    public static final int none = 2131623954;
    public static final int normal = 2131623950;
    public static final int noteET;
    /**
     * notificationMessageTV 2131624916 and vbusDisconnectedNotificationRL 915 carry constants.
     * connectBtn 917 and closeBtn 918 just above them are blank finals.
     */
    public static final int notificationMessageTV = 2131624916;
    public static final int odometerET;
    public static final int odometerUnitTV;
    public static final int offRoadCB;
    public static final int onBreakForMinutes = 2131624269;
    public static final int otherInspectorRB;
    public static final int panic_button;
    public static final int panic_icon;
    public static final int parallax = 2131623981;
    public static final int parentPanel = 2131624020;
    public static final int passwordEt;
    public static final int passwordField;
    public static final int passwordFieldLabel;
    public static final int pdfReportDefaultEmailAddressET;
    public static final int periodStartingTime;
    public static final int personalConveyanceCB;
    public static final int phone_contact;
    public static final int pin = 2131623982;
    public static final int pinDigitsET;
    public static final int positive;
    public static final int postTripRB;
    public static final int preTripRB;
    public static final int prefBackBtn;
    public static final int prefLogoutBtn;
    public static final int previewImageContainer;
    public static final int previousDaysRecap;
    public static final int primary_account_name;
    public static final int printDisplayDate;
    public static final int progressBar;
    public static final int progress_account;
    public static final int progress_bar;
    public static final int progress_circular = 2131623943;
    public static final int progress_container;
    public static final int progress_horizontal = 2131623944;
    public static final int progress_object;
    public static final int puYmLegendTv;
    /**
     * The qr_config ids get seven consecutive values in the static block: device_name_error 123,
     * device_name 124, pairing_mode 125, device_pin_error 126, pin_input 127, enter_pin 128 and
     * button_bt 129 (last three digits). They sit just above acceptBtn at 122.
     */
    public static final int qr_config_button_bt;
    public static final int qr_config_device_name;
    public static final int qr_config_device_name_error;
    public static final int qr_config_device_pin_error;
    public static final int qr_config_enter_pin;
    public static final int qr_config_pairing_mode;
    public static final int qr_config_pin_input;
    public static final int radio = 2131624034;
    public static final int reassignEvent = 2131624983;
    public static final int reauthenticate_btn;
    /**
     * reauthenticate_message is a constant at 2131624852, while reauthenticate_btn is a blank
     * final at 853. The two are adjacent in value but cannot both be used as case labels.
     */
    public static final int reauthenticate_message = 2131624852;
    public static final int recapBT;
    public static final int recapBtn;
    public static final int recordDate;
    public static final int recording_text;
    public static final int recyclerView;
    public static final int remove;
    public static final int requestedDateTimeBtn;
    public static final int requestedStartTime;
    public static final int resendTv;
    public static final int returnToMainHOSBtn;
    public static final int reviewLogsLabel;
    /**
     * rgInspectionInspector 2131624751 and rgInspectionType 746 each sit just below the
     * blank-final RB values that follow them: preTripRB 747, postTripRB 748 and adHocRB 749 after
     * the type, and driverInspectorRB 752, mechanicInspectorRB 753 and otherInspectorRB 754 after
     * the inspector.
     */
    public static final int rgInspectionInspector = 2131624751;
    public static final int rgInspectionType = 2131624746;
    public static final int right = 2131623978;
    public static final int roadSideInspBtn;
    public static final int roadside_inspection_rootview = 2131624863;
    public static final int rowNumberTv;
    public static final int row_number;
    public static final int sAssetTypes;
    public static final int satellite = 2131623994;
    public static final int saveDocumentBtn;
    public static final int savePasswordCb;
    public static final int scanListView;
    public static final int screen = 2131623966;
    public static final int scroll = 2131623962;
    /**
     * scrollIndicatorUp 2131624025, scrollView 026, textSpacerNoButtons 027 and
     * scrollIndicatorDown 028 are consecutive. So the up and down indicators are three apart in
     * value, while their declarations are separated by the scroll field.
     */
    public static final int scrollIndicatorDown = 2131624028;
    public static final int scrollIndicatorUp = 2131624025;
    public static final int scrollView = 2131624026;
    public static final int scrollable = 2131624007;
    public static final int searchEquipmentET;
    /**
     * The search ids run consecutively from 2131624044: search_bar 044, search_badge 045,
     * search_button 046, search_edit_frame 047, search_mag_icon 048, search_plate 049,
     * search_src_text 050, search_close_btn 051, submit_area 052, search_go_btn 053 and
     * search_voice_btn 054. All are constant-initialized.
     */
    public static final int search_badge = 2131624045;
    public static final int search_bar = 2131624044;
    public static final int search_button = 2131624046;
    public static final int search_close_btn = 2131624051;
    public static final int search_edit_frame = 2131624047;
    public static final int search_go_btn = 2131624053;
    public static final int search_mag_icon = 2131624048;
    public static final int search_plate = 2131624049;
    public static final int search_src_text = 2131624050;
    public static final int search_voice_btn = 2131624054;
    public static final int selectDocumentCB;
    public static final int selectLogCB;
    public static final int selectVehicleSP;
    /**
     * Each select_*_activity id is followed directly by an icon and a button id. For example,
     * select_alert_activity 2131624072, alert_icon 073, alert_button 074, and
     * select_camera_activity 093, camera_icon 094, camera_button 095. select_driverlogs_activity
     * 063 is followed by drivertraq_icon 064 and drivertraq_button 065.
     */
    public static final int select_alert_activity;
    public static final int select_asset_activity;
    public static final int select_camera_activity;
    public static final int select_command_alkon_activity;
    public static final int select_dialog_listview = 2131624055;
    public static final int select_driverlogs_activity;
    /**
     * select_footer 2131624096 comes right after camera_button 095. It is followed by
     * commentDialogTitle 097, image_report_message 098, btnCamera 099, btnVoiceComment 100,
     * previewImageContainer 101, image_report_cancel_button 102 and image_report_ok_button 103.
     */
    public static final int select_footer = 2131624096;
    public static final int select_insp_activity;
    public static final int select_jobsite_activity;
    public static final int select_location_activity;
    public static final int select_map_activity;
    public static final int select_mileage_activity;
    public static final int select_panic_activity;
    public static final int select_workorder_activity;
    public static final int selectedDocumentTV;
    public static final int selectedLogClearBT;
    public static final int selectedLogLabelTV = 2131624508;
    public static final int selectedLogTV;
    public static final int separator = 2131624470;
    public static final int settingsCarrierDotNumberET;
    public static final int settingsCarrierNameET;
    public static final int settingsCdlIssuingStateET;
    public static final int settingsCdlNumberET;
    public static final int settingsDriverEmailET;
    public static final int settingsDriverFirstNameET;
    public static final int settingsDriverLastNameET;
    public static final int settingsExceptionsBtn;
    public static final int settingsHomeTerminalCityET;
    public static final int settingsHomeTerminalStateET;
    public static final int settingsHomeTerminalStreetET;
    public static final int settingsHomeTerminalZipET;
    public static final int settingsMainOfficeCityET;
    public static final int settingsMainOfficeStateET;
    public static final int settingsMainOfficeStreetET;
    public static final int settingsMainOfficeZipET;
    public static final int settingsPhoneET;
    public static final int settingsSignatureIV;
    public static final int settingsUseCanOffDutyDeferral;
    public static final int shiftClockTV = 2131624571;
    public static final int shiftCycleBtn;
    public static final int shiftDriveTimeLeftInShiftTv;
    public static final int shiftDriveTimeTillBreakTv;
    public static final int shiftDutyTimeLeftInShift;
    public static final int shiftLL = 2131624570;
    public static final int shiftUntilRestBreakLl;
    public static final int shift_arcprogress;
    public static final int shipperCommodityET;
    public static final int shippingId;
    public static final int shortcut = 2131624033;
    public static final int showAllEvents;
    public static final int showCustom = 2131623955;
    public static final int showHome = 2131623956;
    public static final int showPassword;
    public static final int showPasswordCb;
    public static final int showRightDrawerMenuItem;
    public static final int showTitle = 2131623957;
    public static final int signUpSuccessLL;
    public static final int signatureClearBtn;
    /**
     * signatureContainer 2131624937 is a constant. It is followed by signatureIV 938,
     * workerSignatureIV 939 and changeWorkerSignatureBtn 940, all blank finals, and preceded by
     * workOrderTaskDescription 936.
     */
    public static final int signatureContainer = 2131624937;
    public static final int signatureDoneBtn;
    public static final int signatureIV;
    public static final int signaturePad;
    public static final int signupNotificationMessageTv;
    public static final int signupTv;
    public static final int slider_menu_left;
    public static final int slider_menu_right;
    public static final int snackbarPosition;
    public static final int snackbar_action;
    public static final int snackbar_text;
    public static final int snap = 2131623963;
    public static final int spacer = 2131624019;
    public static final int spinnerCanCycleType;
    public static final int spinnerCargoType;
    public static final int spinnerRegion;
    public static final int spinnerStartHourOfDay;
    /**
     * spinnerText 2131624838 is unrelated in value to spinnerView 398 and to the spinner settings
     * ids 650 to 657. It sits just below action0 at 839.
     */
    public static final int spinnerText = 2131624838;
    public static final int spinnerTimeZone;
    public static final int spinnerUsaCycleType;
    public static final int spinnerView = 2131624398;
    public static final int splashLogoIV = 2131624115;
    public static final int split_action_bar = 2131623946;
    public static final int spnSeverity;
    public static final int sqliteListView;
    public static final int sqlite_database = 2131624831;
    public static final int src_atop = 2131623967;
    public static final int src_in = 2131623968;
    public static final int src_over = 2131623969;
    public static final int standard = 2131624002;
    public static final int start = 2131623979;
    public static final int startBreakBtn;
    public static final int startEndEngineHours;
    public static final int startEndOdometer;
    public static final int startHourTV;
    public static final int startInspectionBtn;
    public static final int startTime;
    public static final int statusGrid;
    public static final int status_bar_latest_event_content = 2131624841;
    public static final int stopTime;
    public static final int submenuarrow = 2131624035;
    public static final int submit_area = 2131624052;
    public static final int svFinishItems;
    public static final int switchDriverBtn;
    public static final int switchTruckLoading;
    public static final int switch_cam = 2131624981;
    public static final int tabMode = 2131623951;
    /**
     * tapToEditLabelTV 2131624502 falls between startHourTV 501 and cycleTV 503, both blank
     * finals. expandableContent 500 sits just below them.
     */
    public static final int tapToEditLabelTV = 2131624502;
    public static final int target_label_accuracy;
    public static final int target_label_address;
    public static final int target_label_altitude;
    public static final int target_label_gps_status;
    public static final int target_label_latitude;
    public static final int target_label_longitude;
    public static final int target_label_speed;
    public static final int target_label_time;
    public static final int terrain = 2131623995;
    public static final int test_button;
    public static final int text = 2131624849;
    public static final int text2 = 2131624847;
    public static final int textSpacerNoButtons = 2131624027;
    public static final int textView;
    /**
     * The textView names sort by character code, so textView1, textView12, textView2 and textView6
     * are declared in that order. Their values are unrelated to the digits: 2131624448, 343, 809
     * and 341, and the plain textView is assigned 722.
     */
    public static final int textView1 = 2131624448;
    public static final int textView12 = 2131624343;
    public static final int textView2 = 2131624809;
    public static final int textView6 = 2131624341;
    public static final int time = 2131624845;
    public static final int timeConstraintTV;
    public static final int timePicker1;
    public static final int timeRemainingELL;
    public static final int timeRemainingTV;
    /**
     * timeRemainingTitle 2131624577 is a constant. timeRemainingELL 576, timeRemainingTV 578,
     * timeConstraintTV 579, startBreakBtn 580 and endBreakBtn 581 around it are blank finals.
     */
    public static final int timeRemainingTitle = 2131624577;
    public static final int timeWorkedTV;
    public static final int timeZone;
    public static final int timeZoneOffset;
    public static final int time_worked_TV;
    public static final int title = 2131624017;
    public static final int title_template = 2131624022;
    public static final int toolbar;
    public static final int toolbar_shadow = 2131624910;
    public static final int top = 2131623980;
    public static final int topLayout = 2131624543;
    public static final int topPanel = 2131624021;
    public static final int touch_outside = 2131624201;
    public static final int trCanCycleType;
    public static final int trUsaCycleType;
    public static final int trailerId;
    public static final int trailerIdTV;
    public static final int trailerNameACT;
    public static final int trailerNameSpinner;
    public static final int trailerSpinner;
    public static final int transferDataBtn;
    public static final int truckIdTV;
    public static final int truckTractorId;
    public static final int truckTractorVin;
    public static final int tvCoDrivers;
    public static final int tvComments;
    public static final int tvCycleHours;
    /**
     * Each reset label is one below its value: tvShiftResetLabel 562 and tvShiftReset 563,
     * tvCycleResetLabel 564 and tvCycleReset 565. All four are constant-initialized and lead
     * directly into driveLL at 566.
     */
    public static final int tvCycleReset = 2131624565;
    public static final int tvCycleResetLabel = 2131624564;
    public static final int tvCycleResetRowNum;
    public static final int tvCycleResetStatus;
    public static final int tvCycleResetTimestamp;
    public static final int tvCycleText;
    /**
     * The sign-up fields pair a label with an input in consecutive values: tvSignup 104,
     * tvFirstName 105, etFirstName 106, tvLastName 107, etLastName 108, tvEmailAddress 109,
     * etEmailAddress 110, tvPhoneNum 111, etPhoneNum 112, tvPhoneHint 113 and btnSignUp 114. Only
     * the tv ids carry constants.
     */
    public static final int tvEmailAddress = 2131624109;
    public static final int tvException;
    public static final int tvExceptionLbl;
    public static final int tvFirstName = 2131624105;
    public static final int tvFormName;
    /**
     * tvInactiveLegend 2131624625 is followed by the wifi_direct_my_device ids: name 626,
     * mac_address 627 and status 628. Then come discover_peers_bt 629, scan_bt 630 and manual_bt
     * 631.
     */
    public static final int tvInactiveLegend = 2131624625;
    public static final int tvLastName = 2131624107;
    public static final int tvOffDutyDeferral;
    public static final int tvPhoneHint = 2131624113;
    public static final int tvPhoneNum = 2131624111;
    public static final int tvRecapCycleReset;
    public static final int tvRecapCycleResetToday;
    public static final int tvRecapDate;
    public static final int tvRecapDay;
    public static final int tvRecapHeader;
    public static final int tvRecapHoursWorked;
    public static final int tvSelectedDate;
    public static final int tvShiftReset = 2131624563;
    public static final int tvShiftResetLabel = 2131624562;
    public static final int tvSignup = 2131624104;
    public static final int tvTotalHoursAvailableToday;
    public static final int tvTotalHoursAvailableTomorrow;
    public static final int tvTotalHoursWithin;
    public static final int tvTotalHoursWorkPreviousDays;
    public static final int tvTotalHoursWorkPreviousDaysLabel;
    public static final int tvTotalHoursWorkedToday;
    /**
     * tvTruckTrailerLbl 2131624407 is a constant between assetIdText 406 and equipmentNameEt 408.
     * The stretch continues with sAssetTypes 409, vinEt 410, licensePlateEt 411, username 412,
     * errorMessage 413 and pinDigitsET 414.
     */
    public static final int tvTruckTrailerLbl = 2131624407;
    public static final int tvUncertifiedLogDate;
    public static final int tvViolation;
    /**
     * tvViolationLabel 2131624496 is one below tvViolation 497. llViolationsWrapper 498 and
     * certifyBT 499 follow, all three assigned in the static block.
     */
    public static final int tvViolationLabel = 2131624496;
    public static final int tv_account;
    public static final int tv_account_progress;
    public static final int tv_asset_id;
    public static final int tv_begin_date;
    public static final int tv_end_date;
    public static final int tv_end_time;
    public static final int tv_event_type;
    public static final int tv_logout_confirm_message;
    public static final int tv_object;
    public static final int tv_object_progress;
    public static final int tv_progress;
    public static final int tv_start_time;
    public static final int tv_status;
    public static final int tv_user_id;
    public static final int txtAreaDescription;
    public static final int txtImageCount;
    public static final int txtItemDescription;
    public static final int uncertifyOverlay;
    public static final int unidentifiedDriverRecords;
    public static final int unitSpinner;
    public static final int up = 2131623947;
    public static final int usDot;
    public static final int usbLL;
    public static final int useLogo = 2131623958;
    public static final int user_email;
    public static final int username;
    public static final int valueEt;
    /**
     * vbusDisconnectedNotificationRL 2131624915 is far from vbus_connection_indicator, which the
     * static block sets to 2131624953, just above menu_malfunction_indicator at 952.
     */
    public static final int vbusDisconnectedNotificationRL = 2131624915;
    public static final int vbus_connection_indicator;
    public static final int vehicleInspectionBtn;
    public static final int vehicleNameACT;
    public static final int vehicleNameSpinner;
    public static final int vehicleSpinner;
    public static final int view;
    public static final int viewLogDateTV;
    public static final int viewLogDurationTv;
    public static final int viewLogLeftArrowIB;
    public static final int viewLogRightArrowIB;
    public static final int viewLogsBtn;
    public static final int view_offset_helper = 2131623948;
    /**
     * viewer 2131624156 is a constant, one above addressTv 155. The run customMessageBtn 157,
     * waterAddedBtn 158, leftOverConcreteBtn 159 and debugCmdAlkonStateChangeBtn 160 comes just
     * after it.
     */
    public static final int viewer = 2131624156;
    public static final int vinEt;
    public static final int vinTv;
    public static final int waterAddedBtn;
    /**
     * way_point_style 2131624965 is a constant, just below menu_way_point_arrow 966,
     * menu_way_point_diamond 967 and menu_way_point_flag 968, which are blank finals.
     */
    public static final int way_point_style = 2131624965;
    public static final int webServiceLL;
    public static final int webViewPlaceholder;
    public static final int wide = 2131624003;
    public static final int wifi_direct_device_name;
    public static final int wifi_direct_device_status;
    public static final int wifi_direct_discover_peers_bt;
    public static final int wifi_direct_mac_address;
    public static final int wifi_direct_manual_bt;
    public static final int wifi_direct_my_device_mac_address;
    public static final int wifi_direct_my_device_name;
    public static final int wifi_direct_my_device_status;
    public static final int wifi_direct_scan_bt;
    public static final int withText = 2131624000;
    public static final int workOrderAddReportBtn;
    public static final int workOrderAddress;
    public static final int workOrderCancelBtn;
    public static final int workOrderCloseBtn;
    public static final int workOrderDescTv;
    public static final int workOrderId;
    public static final int workOrderIdLL;
    public static final int workOrderIdTV;
    public static final int workOrderJobSiteName;
    public static final int workOrderJobSiteNote;
    public static final int workOrderJobSiteSp;
    public static final int workOrderOkBtn;
    public static final int workOrderRequestedStartTime;
    public static final int workOrderResourceSp;
    public static final int workOrderStatus;
    public static final int workOrderTaskDescription;
    public static final int workOrderTaskDescriptionEt;
    public static final int workerSignatureIV;
    public static final int workorderActionCheckInBtn;
    public static final int workorderActionDeleteBtn;
    public static final int workorderActionEditBtn;
    public static final int workorderActionNavigateBtn;
    public static final int workorderAddNewBtn;
    public static final int workorderCityState;
    public static final int workorderStreetAddress;
    public static final int workorder_add_or_edit_header;
    public static final int workorder_button;
    public static final int workorder_icon;
    /**
     * workorder_topLayout 2131624945 is a constant placed between fieldValue 944 and
     * workorderAddNewBtn 946. The last constant below the top of the range is
     * debugging_preferences at 947.
     */
    public static final int workorder_topLayout = 2131624945;
    public static final int wrap_content = 2131623970;
    public static final int wrapperScroll;
    public static final int wvaDebugTimestamp;
    /**
     * yardMoves is the last declaration because of name order, not value order. The static block
     * assigns it 2131624286, one below offRoadCB at 284 and personalConveyanceCB at 285.
     */
    public static final int yardMoves;

    static {
        // Each line gives one blank final its only value. Java requires every blank final declared
        // above to be definitely assigned here exactly once. None of these lines reads another
        // field, so their order has no effect on the results. The block runs once, when the class
        // is first initialized, for example on the first read of ViewIds.acceptBtn.
        LoginCoDriverBtn = 2131624473;
        acceptBtn = 2131624122;
        accountNameEt = 2131624597;
        account_container = 2131624463;
        account_items = 2131624467;
        account_name = 2131624056;
        actionInspEditAreas = 2131624948;
        actionInspEditItems = 2131624949;
        actionMessageTV = 2131624210;
        adHocRB = 2131624749;
        addDocumentsBtn = 2131624479;
        addDriverDocumentBtn = 2131624556;
        addExceptionBtn = 2131624476;
        addInspectionBT = 2131624187;
        addNewEquipmentBtn = 2131624588;
        addRemarkBtn = 2131624472;
        add_jobsite_btn = 2131624729;
        add_jobsite_cancel = 2131624727;
        add_jobsite_name = 2131624725;
        add_jobsite_note = 2131624726;
        add_jobsite_ok = 2131624728;
        add_jobsite_street_address = 2131624724;
        add_new_button = 2131624819;
        addressTv = 2131624155;
        alertAssetName = 2131624145;
        alertDate = 2131624146;
        alertFilterText = 2131624136;
        alertZoneDirection = 2131624148;
        alertZoneName = 2131624147;
        alert_asset = 2131624138;
        alert_button = 2131624074;
        alert_date = 2131624140;
        alert_direction = 2131624144;
        alert_icon = 2131624073;
        alert_zone = 2131624142;
        appVersionTV = 2131624116;
        areaELV = 2131624669;
        areaList = 2131624668;
        arrow_leftIB = 2131624271;
        arrow_rightIB = 2131624273;
        assetIdText = 2131624406;
        assetName = 2131624760;
        assetNameText = 2131624405;
        asset_button = 2131624071;
        asset_icon = 2131624070;
        asset_info = 2131624151;
        asset_user = 2131624150;
        assignCategoriesBtn = 2131624756;
        association_asset_spinner = 2131624247;
        association_category_spinner = 2131624249;
        bluetoothLL = 2131624443;
        break_arcprogress = 2131624441;
        btCertify = 2131624914;
        // The three-letter button ids start here. By last three digits the static block gives
        // btnAJB 165 and btnDLI 161, so the alphabetical assignment order visits values out of
        // sequence. Looking a value up by field name is the only reliable route.
        btnAJB = 2131624165;
        btnAddAreaFromDialog = 2131624677;
        btnAddAreaFromList = 2131624676;
        btnAddItemFromDialog = 2131624683;
        btnAddItemFromList = 2131624682;
        btnAssetArrow = 2131624137;
        btnCamera = 2131624099;
        btnChangeSignature = 2131624698;
        btnComments = 2131624712;
        btnDLI = 2131624161;
        btnDateArrow = 2131624139;
        btnDirectionArrow = 2131624143;
        btnEditAreaName = 2131624679;
        btnEditItemName = 2131624685;
        btnFinish = 2131624699;
        btnISV = 2131624162;
        btnIYD = 2131624169;
        btnLDS = 2131624163;
        btnLastReportArrow = 2131624546;
        btnLaunchEditItemsActivity = 2131624680;
        btnMessage = 2131624826;
        btnNameArrow = 2131624544;
        btnOSV = 2131624170;
        btnPOU = 2131624166;
        btnRemoveArea = 2131624681;
        btnRemoveItem = 2131624686;
        btnRetry = 2131624592;
        btnSignUp = 2131624114;
        btnSwitchTruck = 2131624290;
        btnTJB = 2131624164;
        btnTPL = 2131624168;
        btnVoiceComment = 2131624100;
        btnWSH = 2131624167;
        btnZoneArrow = 2131624141;
        camera_button = 2131624095;
        camera_icon = 2131624094;
        cancelDateBtn = 2131624192;
        cancelRequestedDateTimeBtn = 2131624197;
        capture_button = 2131624549;
        capturedVideoDesc_text = 2131624550;
        cardHeader = 2131624491;
        carrier = 2131624877;
        cbException = 2131624526;
        cb_all_users = 2131624395;
        cb_logout_close_app = 2131624394;
        certifyBT = 2131624499;
        changePasswordBtn = 2131624613;
        changeSignatureBtn = 2131624638;
        changeViewBtn = 2131624557;
        changeWorkerSignatureBtn = 2131624940;
        charsLeftLabel = 2131624251;
        charsLeftTv = 2131624252;
        checkAllCertifiedLogsBT = 2131624505;
        checkInButton = 2131624928;
        checkInTime = 2131624930;
        checkOutButton = 2131624929;
        closeBtn = 2131624918;
        coDriverId = 2131624876;
        coDriverName = 2131624875;
        co_drivers = 2131624415;
        collapseEditHistoryBtn = 2131624785;
        // command_alkon_button 2131624062 is assigned here, after the earlier command_alkon_icon
        // 061 in name order. select_command_alkon_activity, set much further down, takes 060, the
        // value just below both.
        command_alkon_button = 2131624062;
        command_alkon_icon = 2131624061;
        commentDialogTitle = 2131624097;
        confirmPasswordET = 2131624154;
        connectBtn = 2131624917;
        container_account_progress = 2131624429;
        continuousCapture_afl = 2131624551;
        continuousCapture_surfaceView = 2131624552;
        currentDriver = 2131624119;
        currentFolderPathTV = 2131624255;
        currentLocation = 2131624889;
        currentPasswordET = 2131624152;
        custom = 2131624030;
        customFieldContainer = 2131624695;
        customMessageBtn = 2131624157;
        customMessageEt = 2131624401;
        customPanel = 2131624029;
        cycleDutyTimeLeftInCycle = 2131624419;
        cycleTV = 2131624503;
        cycle_arcprogress = 2131624440;
        dataDiagnosticIndicators = 2131624887;
        datePicker1 = 2131624195;
        datePicker2 = 2131624191;
        debugCmdAlkonStateChangeBtn = 2131624160;
        declineBtn = 2131624121;
        deleteAllEventsBtn = 2131624263;
        deleteEquipmentBtn = 2131624525;
        deleteEventsBtn = 2131624786;
        delete_contact = 2131624814;
        dialogTitle = 2131624253;
        displayDateBtn = 2131624193;
        distSinceLastGpsFixET = 2131624280;
        distanceTV = 2131624180;
        documentActionDeleteBtn = 2131624485;
        documentActionEditBtn = 2131624484;
        documentCancelBtn = 2131624540;
        documentDeleteBtn = 2131624541;
        documentIV = 2131624539;
        documentImageIV = 2131624480;
        documentNoteET = 2131624538;
        documentReferenceNoET = 2131624537;
        documentTypeSpinner = 2131624536;
        documentTypeTV = 2131624482;
        documenteDateTV = 2131624483;
        drawer_icon = 2131624458;
        drawer_layout = 2131624460;
        drawer_title = 2131624459;
        drive_arcprogress = 2131624438;
        driverId = 2131624867;
        driverInspectorRB = 2131624752;
        driverLicenseNumber = 2131624868;
        driverLicenseState = 2131624869;
        driverName = 2131624866;
        driverNameTV = 2131624515;
        driverOptionRemarkLocationEt = 2131624267;
        driverOptionRemarkTextEt = 2131624268;
        driverOptionsBtn = 2131624584;
        driverStatus = 2131624469;
        drivertraq_button = 2131624065;
        drivertraq_icon = 2131624064;
        durationTV = 2131624274;
        dutyHistoryLL = 2131624575;
        dutyHistorySp = 2131624561;
        dutyStatusIconIV = 2131624560;
        dvOptionCargoTypeSp = 2131624260;
        dvOptionCoDriverEt = 2131624261;
        dvOptionCycleTypeSp = 2131624259;
        dvOptionRulesLl = 2131624258;
        dvOptionStartHourOfDay = 2131624262;
        editCycleResetBtn = 2131624794;
        editDriverLogFormBtn = 2131624174;
        editEquipmentBtn = 2131624524;
        editEventsBtn = 2131624787;
        editLogCarrierDotNumberTV = 2131624184;
        editLogCarrierIdTV = 2131624183;
        editLogDriverTV = 2131624177;
        editLogOdometerBeginTV = 2131624178;
        editLogOdometerEndTV = 2131624179;
        editLogShippingDocsManifestTV = 2131624185;
        editLogShippingDocsShipperCommodityTV = 2131624186;
        editLogStatusChangeBTN = 2131624623;
        editLogTrailerIdTV = 2131624182;
        editLogTruckIdTV = 2131624181;
        editMilesDrivenBtn = 2131624176;
        editShipmentsBtn = 2131624175;
        edit_contact = 2131624813;
        edit_text = 2131624437;
        editorContainer = 2131624703;
        elapsedTime = 2131624836;
        eldId = 2131624880;
        eldMalfunctionIndicators = 2131624888;
        eldManufacturer = 2131624879;
        elfExceptionsBtn = 2131624622;
        email = 2131624984;
        emailLL = 2131624445;
        emailLogsBtn = 2131624907;
        emailLogsLabel = 2131624906;
        email_contact = 2131624812;
        endBreakBtn = 2131624581;
        enterShippingDocsBtn = 2131624471;
        enter_email_address = 2131624807;
        enter_message_et = 2131624818;
        enter_name_et = 2131624816;
        enter_sms_number = 2131624808;
        equipmentNameEt = 2131624408;
        equipmentNameTv = 2131624520;
        equipmentTypeTv = 2131624523;
        errorMessage = 2131624413;
        error_message = 2131624806;
        etCarrier = 2131624291;
        etCarrierDotNumber = 2131624292;
        etDriver = 2131624287;
        etEmailAddress = 2131624110;
        etEmptyTotal = 2131624334;
        etExceptionRemarks = 2131624257;
        etFirstName = 2131624106;
        etHoursAvailableTomorrow = 2131624342;
        etLastName = 2131624108;
        etLoadedTotal = 2131624333;
        etOnDutyHoursToday = 2131624336;
        etPhoneNum = 2131624112;
        etShippingDocsManifest = 2131624293;
        etShippingDocsShipperCommodity = 2131624294;
        etTotalHoursWithin = 2131624340;
        etTrailerName = 2131624289;
        etVehicleName = 2131624288;
        // The event row ids begin here. Each LL value is followed by the values of its own text
        // fields, so eventCoDriverNameLL 232 is paired with eventCoDriverNameTV 233.
        eventCoDriverNameLL = 2131624232;
        eventCoDriverNameTV = 2131624233;
        eventDateChangesTV = 2131624217;
        eventDateLL = 2131624215;
        eventDateOriginalTV = 2131624216;
        eventEngineHoursLL = 2131624223;
        eventEngineHoursTV = 2131624224;
        eventFromChangesTV = 2131624231;
        eventFromLL = 2131624229;
        eventFromOriginalTV = 2131624230;
        eventHeaderLL = 2131624211;
        eventLocationLL = 2131624221;
        eventLocationTV = 2131624222;
        eventNoteChangesTV = 2131624236;
        eventNoteLL = 2131624234;
        eventNoteOriginalTV = 2131624235;
        eventOdometerChangesTV = 2131624242;
        eventOdometerLL = 2131624240;
        eventOdometerOriginalTV = 2131624241;
        eventReasonChangesTV = 2131624239;
        eventReasonLL = 2131624237;
        eventReasonOriginalTV = 2131624238;
        eventStartTimeChangesTV = 2131624220;
        eventStartTimeLL = 2131624218;
        eventStartTimeOriginalTV = 2131624219;
        eventTypeChangesTV = 2131624214;
        eventTypeLL = 2131624212;
        eventTypeOriginalTV = 2131624213;
        eventVehicleMilesLL = 2131624225;
        eventVehicleMilesTV = 2131624226;
        eventVinLL = 2131624227;
        eventVinTV = 2131624228;
        event_timeTV = 2131624272;
        exemptDriverStatus = 2131624870;
        expandEditHistoryBtn = 2131624784;
        expandableContent = 2131624500;
        fieldContainer = 2131624120;
        fieldName = 2131624528;
        fieldValue = 2131624944;
        fieldValueEditor = 2131624529;
        fileCommentET = 2131624250;
        forgotPasswordTv = 2131624603;
        frame_container = 2131624461;
        gainTimeAtBtn = 2131624475;
        // gainTimeDetailsLL 2131624377 and the other gain-time ids are interleaved with
        // shiftUntilRestBreakLl at 380. The values run gainTimeDetailsLL 377, gainTimeWhichTv 378,
        // gainTimeWhenTv 379, shiftUntilRestBreakLl 380, gainTimeHowMuchTv 381 and
        // gainTimeNaMessage 382.
        gainTimeDetailsLL = 2131624377;
        gainTimeHowMuchTv = 2131624381;
        gainTimeNaMessage = 2131624382;
        gainTimeWhenTv = 2131624379;
        gainTimeWhichTv = 2131624378;
        gcm_activity_tv = 2131624058;
        gcm_close_btn = 2131624059;
        gridView = 2131624513;
        groupIndicator = 2131624671;
        header_last_report = 2131624547;
        header_name = 2131624545;
        history_changeSP = 2131624275;
        history_change_reasonSP = 2131624281;
        horizontalSeparator = 2131624674;
        hosWarningMessageTv = 2131624391;
        hosWarningOkButton = 2131624392;
        iconIV = 2131624456;
        imageView = 2131624721;
        image_report_cancel_button = 2131624102;
        image_report_message = 2131624098;
        image_report_ok_button = 2131624103;
        inspElapsedTimeTv = 2131624690;
        inspFinishSignatureIV = 2131624697;
        inspItemsInspectedTv = 2131624691;
        inspItemsRemainingContainter = 2131624692;
        inspListMissed = 2131624694;
        inspListNoneTv = 2131624693;
        inspStartTimeTv = 2131624689;
        insp_area_list = 2131624666;
        insp_area_list_area_name = 2131624672;
        insp_area_list_remaining = 2131624673;
        insp_button = 2131624092;
        insp_form_name_separator = 2131624670;
        insp_icon = 2131624091;
        insp_item_list = 2131624667;
        insp_pass_all = 2131624675;
        inspectionDateTV = 2131624744;
        inspectionListInspector = 2131624487;
        inspectionListStatus = 2131624489;
        inspectionListTime = 2131624488;
        inspectionListType = 2131624486;
        inspectionOverflowMenuBtn = 2131624490;
        inspectionStartBtn = 2131624755;
        inspectionTrailerIdTV = 2131624741;
        inspectionTruckIdTV = 2131624738;
        itemLayout = 2131624702;
        item_detail_fragment = 2131624687;
        itemsList = 2131624701;
        ivFormThumbnail = 2131624735;
        ivSeverity = 2131624709;
        jobsiteCreateWorkOrderBtn = 2131624733;
        jobsiteDeleteBtn = 2131624734;
        jobsiteEditJobSiteBtn = 2131624732;
        jobsiteFullAddress = 2131624730;
        jobsiteName = 2131624731;
        jobsite_add_or_edit_header = 2131624723;
        jobsite_button = 2131624089;
        jobsite_icon = 2131624088;
        labelTV = 2131624457;
        lastReportFilterText = 2131624548;
        lastReportText = 2131624761;
        latitudeET = 2131624278;
        latlonLL = 2131624277;
        lblRepairNotes = 2131624707;
        lblRepairStatus = 2131624706;
        lblSubItemImage = 2131624708;
        lblSubItemName = 2131624704;
        leftOverConcreteBtn = 2131624159;
        licensePlateEt = 2131624411;
        licensePlateTv = 2131624521;
        linear_inspectionListView = 2131624189;
        linear_statusListView = 2131624908;
        list = 2131624397;
        listView = 2131624821;
        listViewAcceptBtn = 2131624454;
        listViewBeginTimeTV = 2131624778;
        listViewCycleResetLL = 2131624788;
        listViewDateTV = 2131624452;
        listViewDurationTV = 2131624779;
        listViewDutyTV = 2131624777;
        listViewEventTypeTV = 2131624450;
        listViewFromTV = 2131624453;
        listViewHeaderLL = 2131624558;
        listViewLocationTV = 2131624780;
        listViewNonCycleResetLL = 2131624776;
        listViewNotesTV = 2131624781;
        listViewRejectBtn = 2131624455;
        listViewRowNumTV = 2131624449;
        listViewStartTimeTV = 2131624451;
        listViewViolationsTV = 2131624782;
        list_view_description = 2131624465;
        llEditHistory = 2131624783;
        llExceptions = 2131624619;
        llListView = 2131624624;
        llRecapCycleReset = 2131624664;
        llRecapCycleResetToday = 2131624386;
        llRepairUpdate = 2131624705;
        llRetryWebView = 2131624591;
        llViolationsWrapper = 2131624498;
        locationET = 2131624276;
        location_button = 2131624080;
        location_icon = 2131624079;
        logDateTV = 2131624494;
        loginBtn = 2131624601;
        logout_ic = 2131624057;
        longitudeET = 2131624279;
        lrDebugginRowLL = 2131624900;
        lrDistSinceGpsFix = 2131624903;
        lrDuration = 2131624895;
        lrLatitude = 2131624902;
        lrLogEngineHours = 2131624897;
        lrLogEventType = 2131624898;
        lrLogLocation = 2131624894;
        lrLogOdometer = 2131624896;
        lrLogOrigin = 2131624899;
        lrLogTime = 2131624893;
        lrLongitude = 2131624901;
        lvExceptions = 2131624256;
        lvForms = 2131624376;
        makePrimaryDriver = 2131624423;
        manifestNumberET = 2131624264;
        map = 2131624149;
        // mapType 2131624954 is set here, one above vbus_connection_indicator 953. Its four
        // variants, set just below, take 955 through 958.
        mapType = 2131624954;
        mapType_hybrid = 2131624956;
        mapType_normal = 2131624955;
        mapType_satellite = 2131624957;
        mapType_terrain = 2131624958;
        map_button = 2131624068;
        map_icon = 2131624067;
        mechanicInspectorRB = 2131624753;
        menu_assetmap = 2131624959;
        menu_diagnostic_indicator = 2131624951;
        menu_edit_suggestions = 2131624950;
        menu_logout = 2131624980;
        menu_malfunction_indicator = 2131624952;
        menu_my_location = 2131624964;
        menu_refresh = 2131624976;
        menu_settings = 2131624979;
        menu_show_alerts = 2131624961;
        menu_show_asset_paths = 2131624962;
        menu_show_way_points = 2131624963;
        menu_show_zones = 2131624960;
        menu_way_point_arrow = 2131624966;
        menu_way_point_diamond = 2131624967;
        menu_way_point_flag = 2131624968;
        menu_workorders = 2131624969;
        menu_workorders_display_all = 2131624970;
        menu_workorders_display_all_days = 2131624975;
        menu_workorders_display_closed = 2131624971;
        menu_workorders_display_date = 2131624974;
        menu_workorders_display_today = 2131624973;
        message = 2131624244;
        message_address = 2131624823;
        message_configureButton = 2131624825;
        message_lon_lat_textview = 2131624822;
        message_messageButton = 2131624824;
        mf_action = 2131624771;
        mf_code = 2131624767;
        mf_date = 2131624768;
        mf_description = 2131624770;
        mf_time = 2131624769;
        mileage = 2131624837;
        mileageElapsedTimeTv = 2131624830;
        mileageStartButton = 2131624827;
        mileageStopButton = 2131624828;
        mileage_button = 2131624077;
        mileage_icon = 2131624076;
        mileage_recording_no_past_sqlite_trips = 2131624833;
        mileage_recording_trip_start_time = 2131624829;
        milesToday = 2131624884;
        multipleDocumentEmailBtn = 2131624555;
        multipleLogEmailBTN = 2131624510;
        nameTv = 2131624775;
        navigation_items = 2131624466;
        negative = 2131624245;
        newAssetBtn = 2131624248;
        newPasswordET = 2131624153;
        noInspections = 2131624188;
        noteET = 2131624243;
        odometerET = 2131624282;
        odometerUnitTV = 2131624283;
        offRoadCB = 2131624284;
        otherInspectorRB = 2131624754;
        panic_button = 2131624083;
        panic_icon = 2131624082;
        passwordEt = 2131624598;
        passwordField = 2131624421;
        passwordFieldLabel = 2131624420;
        pdfReportDefaultEmailAddressET = 2131624660;
        periodStartingTime = 2131624882;
        personalConveyanceCB = 2131624285;
        phone_contact = 2131624811;
        pinDigitsET = 2131624414;
        positive = 2131624246;
        postTripRB = 2131624748;
        preTripRB = 2131624747;
        prefBackBtn = 2131624911;
        prefLogoutBtn = 2131624912;
        previewImageContainer = 2131624101;
        previousDaysRecap = 2131624383;
        primary_account_name = 2131624464;
        printDisplayDate = 2131624890;
        progressBar = 2131624254;
        progress_account = 2131624431;
        progress_bar = 2131624132;
        progress_container = 2131624130;
        progress_object = 2131624435;
        puYmLegendTv = 2131624616;
        qr_config_button_bt = 2131624129;
        qr_config_device_name = 2131624124;
        qr_config_device_name_error = 2131624123;
        qr_config_device_pin_error = 2131624126;
        qr_config_enter_pin = 2131624128;
        qr_config_pairing_mode = 2131624125;
        qr_config_pin_input = 2131624127;
        reauthenticate_btn = 2131624853;
        recapBT = 2131624495;
        recapBtn = 2131624583;
        recordDate = 2131624865;
        recording_text = 2131624553;
        recyclerView = 2131624511;
        remove = 2131624986;
        requestedDateTimeBtn = 2131624198;
        requestedStartTime = 2131624934;
        resendTv = 2131624596;
        returnToMainHOSBtn = 2131624474;
        reviewLogsLabel = 2131624904;
        roadSideInspBtn = 2131624477;
        rowNumberTv = 2131624774;
        row_number = 2131624810;
        sAssetTypes = 2131624409;
        saveDocumentBtn = 2131624542;
        savePasswordCb = 2131624600;
        scanListView = 2131624447;
        searchEquipmentET = 2131624589;
        selectDocumentCB = 2131624481;
        selectLogCB = 2131624493;
        selectVehicleSP = 2131624442;
        // The select_*_activity assignments begin here. By last three digits the values step by 3
        // from 060 (command_alkon) through 063, 066, 069, 072, 075, 078, 081, 084, 087 and 090 to
        // 093 (camera). In value order the names are command_alkon, driverlogs, map, asset, alert,
        // mileage, location, panic, workorder, jobsite, insp and camera.
        select_alert_activity = 2131624072;
        select_asset_activity = 2131624069;
        select_camera_activity = 2131624093;
        select_command_alkon_activity = 2131624060;
        select_driverlogs_activity = 2131624063;
        select_insp_activity = 2131624090;
        select_jobsite_activity = 2131624087;
        select_location_activity = 2131624078;
        select_map_activity = 2131624066;
        select_mileage_activity = 2131624075;
        select_panic_activity = 2131624081;
        select_workorder_activity = 2131624084;
        selectedDocumentTV = 2131624554;
        selectedLogClearBT = 2131624509;
        selectedLogTV = 2131624507;
        settingsCarrierDotNumberET = 2131624640;
        settingsCarrierNameET = 2131624639;
        settingsCdlIssuingStateET = 2131624635;
        settingsCdlNumberET = 2131624634;
        settingsDriverEmailET = 2131624636;
        settingsDriverFirstNameET = 2131624632;
        settingsDriverLastNameET = 2131624633;
        settingsExceptionsBtn = 2131624659;
        settingsHomeTerminalCityET = 2131624647;
        settingsHomeTerminalStateET = 2131624648;
        settingsHomeTerminalStreetET = 2131624646;
        settingsHomeTerminalZipET = 2131624649;
        settingsMainOfficeCityET = 2131624642;
        settingsMainOfficeStateET = 2131624643;
        settingsMainOfficeStreetET = 2131624641;
        settingsMainOfficeZipET = 2131624644;
        settingsPhoneET = 2131624645;
        settingsSignatureIV = 2131624637;
        settingsUseCanOffDutyDeferral = 2131624658;
        shiftCycleBtn = 2131624587;
        shiftDriveTimeLeftInShiftTv = 2131624416;
        shiftDriveTimeTillBreakTv = 2131624417;
        shiftDutyTimeLeftInShift = 2131624418;
        shiftUntilRestBreakLl = 2131624380;
        shift_arcprogress = 2131624439;
        shipperCommodityET = 2131624265;
        shippingId = 2131624886;
        showAllEvents = 2131624621;
        showPassword = 2131624422;
        showPasswordCb = 2131624599;
        // showRightDrawerMenuItem gets 2131623945. It is the only blank final whose value falls in
        // the low run of constant-initialized ids that begins at 2131623936.
        showRightDrawerMenuItem = 2131623945;
        signUpSuccessLL = 2131624594;
        signatureClearBtn = 2131624610;
        signatureDoneBtn = 2131624611;
        signatureIV = 2131624938;
        signaturePad = 2131624609;
        signupNotificationMessageTv = 2131624595;
        signupTv = 2131624602;
        slider_menu_left = 2131624462;
        slider_menu_right = 2131624468;
        snackbarPosition = 2131624574;
        snackbar_action = 2131624204;
        snackbar_text = 2131624203;
        spinnerCanCycleType = 2131624654;
        spinnerCargoType = 2131624657;
        spinnerRegion = 2131624650;
        spinnerStartHourOfDay = 2131624656;
        spinnerTimeZone = 2131624655;
        spinnerUsaCycleType = 2131624652;
        spnSeverity = 2131624710;
        sqliteListView = 2131624832;
        startBreakBtn = 2131624580;
        startEndEngineHours = 2131624885;
        startEndOdometer = 2131624883;
        startHourTV = 2131624501;
        startInspectionBtn = 2131624905;
        startTime = 2131624834;
        statusGrid = 2131624864;
        stopTime = 2131624835;
        svFinishItems = 2131624688;
        switchDriverBtn = 2131624478;
        switchTruckLoading = 2131624428;
        target_label_accuracy = 2131624802;
        target_label_address = 2131624805;
        target_label_altitude = 2131624804;
        target_label_gps_status = 2131624798;
        target_label_latitude = 2131624800;
        target_label_longitude = 2131624799;
        target_label_speed = 2131624803;
        target_label_time = 2131624801;
        test_button = 2131624820;
        textView = 2131624722;
        timeConstraintTV = 2131624579;
        timePicker1 = 2131624196;
        timeRemainingELL = 2131624576;
        timeRemainingTV = 2131624578;
        timeWorkedTV = 2131624931;
        timeZone = 2131624881;
        timeZoneOffset = 2131624891;
        time_worked_TV = 2131624943;
        toolbar = 2131624909;
        trCanCycleType = 2131624653;
        trUsaCycleType = 2131624651;
        trailerId = 2131624871;
        trailerIdTV = 2131624519;
        trailerNameACT = 2131624427;
        trailerNameSpinner = 2131624426;
        trailerSpinner = 2131624742;
        transferDataBtn = 2131624582;
        truckIdTV = 2131624517;
        truckTractorId = 2131624872;
        truckTractorVin = 2131624873;
        tvCoDrivers = 2131624620;
        tvComments = 2131624713;
        tvCycleHours = 2131624792;
        tvCycleResetRowNum = 2131624789;
        tvCycleResetStatus = 2131624790;
        tvCycleResetTimestamp = 2131624791;
        tvCycleText = 2131624793;
        tvException = 2131624527;
        tvExceptionLbl = 2131624618;
        tvFormName = 2131624736;
        tvOffDutyDeferral = 2131624617;
        tvRecapCycleReset = 2131624665;
        tvRecapCycleResetToday = 2131624387;
        tvRecapDate = 2131624662;
        tvRecapDay = 2131624661;
        tvRecapHeader = 2131624338;
        tvRecapHoursWorked = 2131624663;
        tvSelectedDate = 2131624134;
        tvTotalHoursAvailableToday = 2131624388;
        tvTotalHoursAvailableTomorrow = 2131624390;
        tvTotalHoursWithin = 2131624339;
        tvTotalHoursWorkPreviousDays = 2131624385;
        tvTotalHoursWorkPreviousDaysLabel = 2131624384;
        tvTotalHoursWorkedToday = 2131624389;
        tvUncertifiedLogDate = 2131624913;
        tvViolation = 2131624497;
        tv_account = 2131624430;
        tv_account_progress = 2131624432;
        tv_asset_id = 2131624764;
        tv_begin_date = 2131624772;
        tv_end_date = 2131624773;
        tv_end_time = 2131624766;
        tv_event_type = 2131624762;
        tv_logout_confirm_message = 2131624393;
        tv_object = 2131624434;
        tv_object_progress = 2131624436;
        tv_progress = 2131624133;
        tv_start_time = 2131624765;
        tv_status = 2131624131;
        tv_user_id = 2131624763;
        txtAreaDescription = 2131624678;
        txtImageCount = 2131624711;
        txtItemDescription = 2131624684;
        uncertifyOverlay = 2131624700;
        unidentifiedDriverRecords = 2131624874;
        unitSpinner = 2131624404;
        usDot = 2131624878;
        usbLL = 2131624444;
        user_email = 2131624612;
        username = 2131624412;
        valueEt = 2131624403;
        vbus_connection_indicator = 2131624953;
        vehicleInspectionBtn = 2131624586;
        vehicleNameACT = 2131624425;
        vehicleNameSpinner = 2131624424;
        vehicleSpinner = 2131624739;
        view = 2131624985;
        viewLogDateTV = 2131624605;
        viewLogDurationTv = 2131624614;
        viewLogLeftArrowIB = 2131624604;
        viewLogRightArrowIB = 2131624606;
        viewLogsBtn = 2131624585;
        vinEt = 2131624410;
        vinTv = 2131624522;
        waterAddedBtn = 2131624158;
        webServiceLL = 2131624446;
        webViewPlaceholder = 2131624590;
        // The wifi_direct device ids take 795, 796 and 797 for name, mac_address and status. The
        // my_device group, set a few lines below, takes 626 to 628, and discover_peers_bt, scan_bt
        // and manual_bt take 629 to 631.
        wifi_direct_device_name = 2131624795;
        wifi_direct_device_status = 2131624797;
        wifi_direct_discover_peers_bt = 2131624629;
        wifi_direct_mac_address = 2131624796;
        wifi_direct_manual_bt = 2131624631;
        wifi_direct_my_device_mac_address = 2131624627;
        wifi_direct_my_device_name = 2131624626;
        wifi_direct_my_device_status = 2131624628;
        wifi_direct_scan_bt = 2131624630;
        // The work-order ids are assigned here in name order, but their values form the block 919
        // to 942: the editor ids at 919 to 927, the check-in and detail ids at 928 to 936, and
        // workOrderCloseBtn 941 and workOrderAddReportBtn 942 after the signature ids.
        workOrderAddReportBtn = 2131624942;
        workOrderAddress = 2131624932;
        workOrderCancelBtn = 2131624926;
        workOrderCloseBtn = 2131624941;
        workOrderDescTv = 2131624859;
        workOrderId = 2131624933;
        workOrderIdLL = 2131624920;
        workOrderIdTV = 2131624921;
        workOrderJobSiteName = 2131624857;
        workOrderJobSiteNote = 2131624858;
        workOrderJobSiteSp = 2131624922;
        workOrderOkBtn = 2131624927;
        workOrderRequestedStartTime = 2131624924;
        workOrderResourceSp = 2131624923;
        workOrderStatus = 2131624935;
        workOrderTaskDescription = 2131624936;
        workOrderTaskDescriptionEt = 2131624925;
        workerSignatureIV = 2131624939;
        workorderActionCheckInBtn = 2131624861;
        workorderActionDeleteBtn = 2131624862;
        workorderActionEditBtn = 2131624855;
        workorderActionNavigateBtn = 2131624860;
        workorderAddNewBtn = 2131624946;
        workorderCityState = 2131624856;
        // workorderStreetAddress 2131624854 opens a second work-order block:
        // workorderActionEditBtn 855, workorderCityState 856, workOrderJobSiteName 857,
        // workOrderJobSiteNote 858, workOrderDescTv 859, workorderActionNavigateBtn 860,
        // workorderActionCheckInBtn 861 and workorderActionDeleteBtn 862.
        workorderStreetAddress = 2131624854;
        workorder_add_or_edit_header = 2131624919;
        workorder_button = 2131624086;
        workorder_icon = 2131624085;
        wrapperScroll = 2131624615;
        wvaDebugTimestamp = 2131624118;
        // The last assignment in the block. Every blank final declared above now holds its value,
        // and reads from other classes see these numbers for as long as the class stays loaded.
        yardMoves = 2131624286;
    }
}

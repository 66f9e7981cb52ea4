/*
 * Assigns each of 23 names a compile-time int constant, rising by one from 2131034112 to
 * 2131034134 in the same character-code order as the names. There are no methods or state, so
 * callers just read fields, and those values are inlined into their compiled code.
 */
package com.solnonia.vtlib;

public final class XmlIds {
    public static final int authenticator = 2131034112;
    public static final int inspection_finish = 2131034113;
    public static final int inspection_hauler_tanker_template = 2131034114;
    public static final int inspection_pickup_template = 2131034115;
    public static final int inspection_readymix_truck_template = 2131034116;
    public static final int inspection_tractor_trailer_template = 2131034117;
    public static final int inspection_trailer_template = 2131034118;
    public static final int inspection_truck_template = 2131034119;
    public static final int message_widget_layout = 2131034120;
    public static final int pdf_dot_inspection_template = 2131034121;
    public static final int pdf_driver_log_extension_template = 2131034122;
    public static final int pdf_driver_log_template = 2131034123;
    public static final int pdf_inspection_template = 2131034124;
    /**
     * preference_headers (2131034125) comes before preferences_communications (2131034129) because
     * '_' sorts before 's'. That ordering leaves the three longer preference_headers_ names on the
     * numbers in between.
     */
    public static final int preference_headers = 2131034125;
    public static final int preference_headers_communications = 2131034126;
    public static final int preference_headers_hos = 2131034127;
    public static final int preference_headers_user = 2131034128;
    public static final int preferences_communications = 2131034129;
    public static final int preferences_debugging = 2131034130;
    public static final int preferences_device = 2131034131;
    public static final int preferences_gps = 2131034132;
    public static final int preferences_vbus = 2131034133;
    /**
     * This is the last value: 2131034112 + 22 = 2131034134 for the 23rd name.
     */
    public static final int syncadapter = 2131034134;
}

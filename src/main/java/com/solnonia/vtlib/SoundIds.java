/*
 * Gives four names constant ints from 2131099648 to 2131099651, rising by one in name order.
 */
package com.solnonia.vtlib;

public final class SoundIds {
    public static final int alert_connect_sound = 2131099648;
    public static final int alert_disconnect_sound = 2131099649;
    public static final int hos_warning_sound = 2131099650;
    public static final int workorder_alert_sound = 2131099651;
}

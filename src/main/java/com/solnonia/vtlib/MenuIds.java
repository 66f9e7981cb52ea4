/*
 * Maps five names to constant ints from 2131689472 through 2131689476, rising by one in name
 * order, with no methods or state.
 */
package com.solnonia.vtlib;

public final class MenuIds {
    public static final int actionbar_inspect_menu = 2131689472;
    public static final int actionbar_menu = 2131689473;
    public static final int camera_test_menu = 2131689474;
    public static final int event_overflow_menu = 2131689475;
    public static final int inspection_overflow_menu = 2131689476;
}

/*
 * Treats a call made within 500 ms of the last accepted call as a double click; only accepted
 * calls reset the shared static timestamp.
 */
package com.solnonia.drivertraq.codec;

import android.os.SystemClock;

public class ClickThrottle {
    private static long lastClickTime = 0;
    public static Boolean isDoubleClick() {
        boolean doubleClickDetected = false;
        if (SystemClock.elapsedRealtime() - lastClickTime < 500){
            doubleClickDetected = true;
        } else {
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return doubleClickDetected;
    }
}

/*
 * Logs how setting the device time turned out. An error is logged with its Throwable; otherwise
 * the time is logged, and it is assumed non-null when there is no error.
 */
package com.solnonia.vtlib.vbus.manager;

import android.util.Log;

import com.b.a.a.aa;

import org.joda.time.DateTime;

class TimeSetCallback extends aa<DateTime> {

  final DigiWvaManager manager;

  TimeSetCallback(DigiWvaManager manager) {
    this.manager = manager;
  }

  @Override public boolean a() {
    return false;
  }

  @Override public void a(Throwable error, DateTime time) {

    if (error != null) {

      Log.e(DigiWvaManager.logTag, "Error setting Digi Device time.", error);

    } else {
      Log.d(DigiWvaManager.logTag, "Successfully set device time to: " + time.toString());
    }
  }
}

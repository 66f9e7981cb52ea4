/*
 * Logs, tagged with the field name, whether the subscription for one field succeeded. Errors are
 * logged with their Throwable; a() returns false, as in TimeSetCallback.
 */
package com.solnonia.vtlib.vbus.manager;

import android.util.Log;

import com.b.a.a.aa;

class FieldSubscribeCallback extends aa<Void> {

  final DigiWvaManager manager;

  final String field;

  FieldSubscribeCallback(DigiWvaManager manager, String field) {
    this.manager = manager;
    this.field = field;
  }

  @Override public boolean a() {
    return false;
  }

  @Override public void a(Throwable error, Void result) {

    if (error != null) {
      Log.e(DigiWvaManager.logTag, "Error subscribing to vehicle data field: " + field, error);
    } else {
      Log.d(DigiWvaManager.logTag, "=================== Subscribed to " + field);
    }
  }
}

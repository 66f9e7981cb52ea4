/*
 * Writes each fault code it receives into the manager's liveData with the current time. It holds
 * dataLock, so a copy made by getData never sees a code without its timestamp.
 */
package com.solnonia.vtlib.vbus.manager;

import android.util.Log;

import com.b.a.a.q;
import com.b.a.a.r;

import org.joda.time.DateTime;

class FaultCodeCallback extends r {

  final DigiWvaManager manager;

  FaultCodeCallback(DigiWvaManager manager) {
    this.manager = manager;
  }

  @Override public void a(q faultCode) {

    synchronized (manager.dataLock) {

      String dtc = faultCode.c().a();

      Log.d(DigiWvaManager.logTag, "Fault Code -->" + dtc + "<--");

      manager.liveData.setDtc(faultCode.c().a());
      manager.liveData.setDtcTimestamp(DateTime.now());

    }
  }
}

/*
 * Handles a tap on an event row's edit button, which HosListAdapter.bindEventRow attaches. The HOS
 * algorithm maps the event's start time to its log day. If that day is certified, a dialog asks to
 * uncertify it. Any other day opens the edit dialog for the event.
 */
package com.solnonia.drivertraq.viewlog;

import android.os.Bundle;
import android.view.View;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.vtlib.ResourceIds;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

class CertifyClickListener implements View.OnClickListener {
  final HosListAdapter adapter;
  final IDriverHos hos;

  CertifyClickListener(HosListAdapter adapter, IDriverHos hos) {
    this.adapter = adapter;
    this.hos = hos;
  }

  @Override
  public void onClick(View v) {
    // A tap that ClickThrottle reports as a double click does nothing, so quick repeat taps cannot
    // open two dialogs.
    if (!ClickThrottle.isDoubleClick()) {
      DateTime eventTime = hos.getEventTime();

      // If the event's log day is certified, confirm uncertifying it first.
      LocalDate eventDate = adapter.fragment.getHosAlgorithm().toLocalDate(eventTime);
      if (adapter.fragment.getHosAlgorithm().getDaily(eventDate).isCertified()) {
        Bundle args = new Bundle();
        String message = adapter.fragment.getResources().getString(ResourceIds.uncertify_log_message_previous_day);
        args.putString("message", message);

        // The dialog gets the event's log date, not today's, so the day it offers to uncertify is
        // the one the event belongs to.
        UncertifyLogDialog confirmUncertifyDialog = UncertifyLogDialog.newInstance(eventDate, args);
        confirmUncertifyDialog.show(adapter.fragment.getFragmentManager(), "ConfirmUncertifyDialog");
      } else {
        adapter.fragment.openHosEditDialog(hos);
      }
    }
  }
}

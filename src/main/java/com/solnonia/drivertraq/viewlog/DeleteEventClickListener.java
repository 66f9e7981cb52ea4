/*
 * Asks for confirmation before deleting an event. A tap that is not throttled as a double click
 * opens a two-button dialog. The dialog carries the event's id and is targeted at the log fragment
 * with request code 2.
 */
package com.solnonia.drivertraq.viewlog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class DeleteEventClickListener implements View.OnClickListener {
  final HosListAdapter adapter;
  final IDriverHos hos;

  DeleteEventClickListener(HosListAdapter adapter, IDriverHos hos) {
    this.adapter = adapter;
    this.hos = hos;
  }

  @Override
  public void onClick(View view) {
    if (!ClickThrottle.isDoubleClick()) {
      Bundle bundle = new Bundle();
      // The id travels as a Serializable under "history_to_delete", the key the receiving side
      // reads back.
      bundle.putSerializable("history_to_delete", hos.getId());
      DialogFragment fragment = ButtonDialogFragment.newInstance("Delete Event", "Do you really want to delete this event?", bundle);
      fragment.setTargetFragment(adapter.fragment, 2);
      fragment.show(adapter.fragment.getActivity().getFragmentManager(), null);
    }

  }
}

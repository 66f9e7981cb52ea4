package com.solnonia.vtlib.form.perform;

import android.view.View;
import android.widget.CheckBox;

/**
 * Makes the Finish checkboxes act as a radio group. Tapping an already-checked box leaves it
 * checked, so it cannot be cleared this way.
 */
class CheckBoxClickListener implements View.OnClickListener {

  final InspectionFinishFragment finishFragment;

  CheckBoxClickListener(InspectionFinishFragment finishFragment) {
    this.finishFragment = finishFragment;
  }

  @Override
  public void onClick(View v) {
    // anyChecked is recomputed from scratch on every click.
    finishFragment.anyChecked = false;
    for (CheckBox cb: finishFragment.checkBoxes) {

      // Only the clicked checkbox stays checked; all others are unchecked.
      cb.setChecked(cb == v);
      if (cb.isChecked()) {
        finishFragment.anyChecked = true;
      }
    }

    // Refresh item status and whether the inspection can be finished
    finishFragment.updateItemStatus();
  }
}

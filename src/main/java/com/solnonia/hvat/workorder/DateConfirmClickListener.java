/*
 * Applies the date picked in the fragment's date dialog, which reloads the list, and then closes
 * the dialog.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class DateConfirmClickListener implements View.OnClickListener {

	final WorkOrderListFragment fragment;

	DateConfirmClickListener(WorkOrderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.applySelectedDate();
		fragment.dateDialog.dismiss();
	}
}

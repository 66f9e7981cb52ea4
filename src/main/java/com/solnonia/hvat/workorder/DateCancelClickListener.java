/*
 * Closes the fragment's date dialog without changing the chosen date or the display mode.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

class DateCancelClickListener implements View.OnClickListener {

	final WorkOrderListFragment fragment;

	DateCancelClickListener(WorkOrderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.dateDialog.dismiss();
	}
}

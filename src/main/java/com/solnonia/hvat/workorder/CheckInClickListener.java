/*
 * Handles a row's check-in button: it first lets the adapter mark the work order as viewed when
 * needed, then has the fragment open the check-in screen for that work order.
 */
package com.solnonia.hvat.workorder;

import android.view.View;

import com.solnonia.vtlib.model.impl.WorkOrder;

class CheckInClickListener implements View.OnClickListener {
	
	private final WorkOrderCursorAdapter adapter; 
	private final WorkOrder workOrder;
	
	CheckInClickListener(WorkOrderCursorAdapter adapter, WorkOrder workOrder) {
		this.adapter = adapter;
		this.workOrder = workOrder;
	}
	
	@Override
	public void onClick(View view) {
		adapter.markViewedIfNeeded(workOrder);
		adapter.fragment.openCheckIn(workOrder);
	}
}

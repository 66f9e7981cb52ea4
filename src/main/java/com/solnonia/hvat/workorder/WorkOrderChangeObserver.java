/*
 * Watches the job site and user tables for the list fragment: a job site change reloads the work
 * order list, and any other change recomputes whether the user may edit work orders and shows or
 * hides the add button to match.
 */
package com.solnonia.hvat.workorder;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import com.solnonia.vtlib.provider.JobsiteTable;
import com.solnonia.vtlib.util.VtUtils;

class WorkOrderChangeObserver extends ContentObserver {

	final WorkOrderListFragment fragment;

	WorkOrderChangeObserver(WorkOrderListFragment fragment, Handler handler) {
		super(handler);
		this.fragment = fragment;
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		if (uri.equals(JobsiteTable.jobsiteUri)) {
			fragment.getLoaderManager().restartLoader(1, null,
					fragment);
		} else {
			fragment.canEditWorkOrders = VtUtils.hasPowerUserRole(
					fragment.getActivity(), fragment.getUserId());
			fragment.addNewButton
					.setVisibility(fragment.canEditWorkOrders ? View.VISIBLE
							: View.GONE);
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		// Routes the callback that has no URI into the two-argument form with a null URI.
		onChange(selfChange, null);
	}
}

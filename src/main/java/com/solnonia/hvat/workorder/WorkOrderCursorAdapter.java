/*
 * Binds each row of the work order cursor: it turns the row into a WorkOrder, looks up its job
 * site, fills the text fields, colours the row by status and attaches click listeners that call
 * back into the owning fragment. The listeners are created anew on every bind, so each one holds
 * the work order of the row that a recycled view currently shows.
 */
package com.solnonia.hvat.workorder;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.JobSiteDao;

class WorkOrderCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private int[] rowColors = { DrawableIds.list_view_even_row, DrawableIds.list_view_odd_row };

	final WorkOrderListFragment fragment;
	
	public WorkOrderCursorAdapter(WorkOrderListFragment fragment, Context context, Cursor c) {
		super(context, c, 0);
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(final View view, final Context context, final Cursor cursor) {

		// Views are recycled, so a holder is created once per inflated view and reused on later
		// binds.
		WorkOrderViewHolder holder = (WorkOrderViewHolder) view.getTag();
		if (holder == null) {
			holder = new WorkOrderViewHolder(this, view);
			view.setTag(holder);
		}

		final WorkOrder workOrder = fragment.workOrderDao.toModel(cursor);
		boolean isUnassigned = workOrder.getUserId() == null;
		// an unassigned work order has no owner to compare with
		boolean notMyWorkOrder = isUnassigned
				|| workOrder.getUserId().longValue() != fragment.getUserPreferences().getUserId();

		holder.descriptionTv.setText(workOrder.getDescription());

		JobSite jobSite = (JobSite) new JobSiteDao(context).findById(workOrder
				.getJobSiteId());

		// Builds "City, State, Zip", putting a single space in place of a missing city or state;
		// for example, a site with no city, state TX and zip 78701 gives " TX, 78701".
		String cityStateZip = "";

		if (jobSite.getCity() != null && jobSite.getCity().trim().length() > 0) {
			cityStateZip += jobSite.getCity() + ", ";
		} else {
			cityStateZip += " ";
		}

		if (jobSite.getState() != null
				&& jobSite.getState().trim().length() > 0) {
			cityStateZip += jobSite.getState() + ", ";
		} else {
			cityStateZip += " ";
		}

		if (jobSite.getPostalCode() != null
				&& jobSite.getPostalCode().trim().length() > 0) {
			cityStateZip += jobSite.getPostalCode();
		} else {
			cityStateZip += "";
		}

		holder.cityStateTv.setText(cityStateZip);

		// Prefers the street line and falls back to the full address when there is no street.
		if (jobSite.getStreet() != null) {
			holder.streetAddressTv.setText(jobSite.getStreet());
		} else if (jobSite.getFullAddress() != null) {
			holder.streetAddressTv.setText(jobSite.getFullAddress());
		} else {
			holder.streetAddressTv.setText("");
		}

		if (jobSite.getName() != null) {
			holder.jobSiteNameTv.setText(jobSite.getName());
		} else {
			holder.jobSiteNameTv.setText("");
		}

		if (jobSite.getNote() != null) {
			holder.jobSiteNoteTv.setText(jobSite.getNote());
		} else {
			holder.jobSiteNoteTv.setText("");
		}

		switch (workOrder.getStatus()) {

		case NEW:
			view.setBackgroundResource(DrawableIds.list_view_green);
			break;

		case IN_PROGRESS:
			view.setBackgroundResource(DrawableIds.list_view_red);
			break;

		case CLOSED:
			view.setBackgroundResource(DrawableIds.list_view_blue);
			break;

		// Statuses not listed fall back to alternating backgrounds: even cursor positions get the
		// even-row drawable and odd positions the odd-row drawable.
		default:
			int rowColor = rowColors[cursor.getPosition() % 2];
			view.setBackgroundResource(rowColor);
		}

		holder.deleteButton.setOnClickListener(new DeleteClickListener(this, workOrder));
		holder.checkInButton.setOnClickListener(new CheckInClickListener(this, workOrder));
		holder.editButton.setOnClickListener(new WorkOrderClickListener(this, workOrder));
		holder.navigateButton.setOnClickListener(new NavigateClickListener(this, workOrder, jobSite));


		holder.deleteButton.setVisibility(fragment.canEditWorkOrders ? View.VISIBLE : View.GONE);
		holder.editButton.setVisibility(fragment.canEditWorkOrders ? View.VISIBLE : View.GONE);

		// Check-in needs an open work order owned by the current user; notMyWorkOrder is already
		// true for unassigned orders.
		holder.checkInButton.setEnabled(!workOrder.isCompleted()
				&& !isUnassigned && !notMyWorkOrder);

		holder.editButton.setEnabled(!workOrder.isCompleted());
	}

	/**
	 * Skips unassigned work orders, ones already viewed and ones owned by another user; otherwise
	 * it posts the mark-viewed work to a Handler on the calling thread's looper instead of running
	 * it inline.
	 */
	final void markViewedIfNeeded(WorkOrder workOrder) {

		boolean notAssigned = workOrder.getUserId() == null;
		
		if (notAssigned) {
			return;
		}

		if (!workOrder.isFirstView() || workOrder.getUserId().longValue() != fragment.getUserId()) {
			return;
		}

		Handler handler = new Handler();
		handler.post(new MarkViewedRunnable(this, workOrder));
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(LayoutIds.workorder_list_row, parent, false);
	}
}

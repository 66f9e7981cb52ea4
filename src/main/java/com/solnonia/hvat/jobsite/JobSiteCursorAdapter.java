/*
 * Fills job site list rows from a cursor for the job site list fragment. newView only inflates the
 * row layout; bindView then gets a view holder, turns the current cursor row into a JobSite
 * through the fragment's provider, sets the name and full address, and gives the three action
 * buttons new listeners that call back into the fragment with that site. The fragment's
 * isPowerUser flag, read on every bind, decides whether the buttons show.
 */
package com.solnonia.hvat.jobsite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.model.impl.JobSite;

/**
 * Cursor adapter for jobsite list view
 */
class JobSiteCursorAdapter extends CursorAdapter {

    private int[] rowColors = new int[]{ DrawableIds.list_view_even_row, DrawableIds.list_view_odd_row};
    private LayoutInflater inflater;

    final JobSiteListFragment list;

    public JobSiteCursorAdapter(JobSiteListFragment fragment, Context context, Cursor c) {
        super(context, c, 0);
        list = fragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        JobSiteViewHolder viewHolder = (JobSiteViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new JobSiteViewHolder(this, view);
        }

        // Rows alternate by cursor position modulo 2: position 0 takes the even-row drawable,
        // position 3 the odd-row one.
        view.setBackgroundResource(rowColors[cursor.getPosition() % 2]);

        final JobSite js = list.jobSiteProvider.cursorToJobSite(cursor);

        viewHolder.fullAddressView.setText(js.getFullAddress());
        viewHolder.nameView.setText(js.getName());

        // Visibility is recomputed on every bind, so a change to isPowerUser reaches existing rows
        // only when they are bound again.
        viewHolder.createWorkOrderButton.setVisibility(list.isPowerUser ? View.VISIBLE : View.GONE);
        viewHolder.deleteButton.setVisibility(list.isPowerUser ? View.VISIBLE : View.GONE);
        viewHolder.editButton.setVisibility(list.isPowerUser ? View.VISIBLE : View.GONE);

        viewHolder.createWorkOrderButton.setOnClickListener(new CreateWorkOrderClickListener(this, js));
        viewHolder.deleteButton.setOnClickListener(new DeleteJobSiteClickListener(this, js));
        viewHolder.editButton.setOnClickListener(new EditJobSiteClickListener(this, js));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(LayoutIds.jobsite_list_row, parent, false);
        return view;
    }
}

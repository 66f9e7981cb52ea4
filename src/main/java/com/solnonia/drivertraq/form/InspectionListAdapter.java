/*
 * Binds inspection rows from a cursor, reading each row into an Inspection through the owner's
 * data source. Each row shows the trip type, inspector type and status as localized strings, plus
 * the begin time. Rows alternate between even and odd backgrounds, and each row's overflow button
 * gets a listener tied to that row's inspection.
 */
package com.solnonia.drivertraq.form;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.form.model.Inspection;

class InspectionListAdapter extends CursorAdapter {

        private LayoutInflater inflater;
        private int evenRowBackground = DrawableIds.list_view_even_row;
        private int oddRowBackground = DrawableIds.list_view_odd_row;
        final InspectionFormFragment owner;

        public InspectionListAdapter(InspectionFormFragment owner, Context context, Cursor c) {
            // Flags of 0 mean the adapter registers no content observer of its own on the cursor.
            super(context, c, 0);
            this.owner = owner;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            InspectionViewHolder viewHolder;
            // A view with no tag has no cached holder, so its child views are looked up again by
            // id.
            if (view.getTag() == null) {
                viewHolder = new InspectionViewHolder(this, view);
            } else {
                viewHolder = (InspectionViewHolder) view.getTag();
            }

            Inspection inspection = owner.inspectionDataSource.readInspection(cursor);
            viewHolder.typeText.setText(owner.getResources().getString(inspection.getTripType().getResourceStringId()));
            viewHolder.inspectorText.setText(owner.getResources().getString(inspection.getInspectorType().getResourceStringId()));
            // Uses a twelve-hour clock with an AM/PM marker, for example 02:05:09 PM.
            viewHolder.timeText.setText(inspection.getBeginTime().toString("hh:mm:ss a"));
            viewHolder.statusText.setText(owner.getResources().getString(inspection.getStatus().getResourceStringId()));

            // Cursor position 0 counts as even, so the first row gets the even background and the
            // second the odd one. Both branches set a background because a recycled view keeps its
            // old one.
            if (cursor.getPosition() % 2 == 0) {
                view.setBackgroundResource(evenRowBackground);
            } else {
                view.setBackgroundResource(oddRowBackground);
            }

            // The listener is replaced on every bind, because a recycled row view would otherwise
            // keep a listener for an earlier row's inspection.
            viewHolder.overflowButton.setOnClickListener(new InspectionOverflowClickListener(this, context, inspection));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the list attaches the row itself; the parent is passed
            // only so the row's layout params are resolved.
            return inflater.inflate(LayoutIds.drivertraq_driver_log_inspection_list_row, parent, false);
        }
    }

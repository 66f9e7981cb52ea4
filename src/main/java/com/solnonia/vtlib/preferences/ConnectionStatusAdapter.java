/*
 * Binds each disconnection row from the review fragment's cursor to a list row. Its begin and end
 * are clipped to the selected day's bounds, taken from the HOS daily, and the row shows the
 * clipped times and the length in whole minutes. Columns 2 and 3 are begin_timestamp and
 * end_timestamp in the fragment's projection.
 */
package com.solnonia.vtlib.preferences;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;

import org.joda.time.DateTime;
import org.joda.time.Duration;

class ConnectionStatusAdapter extends CursorAdapter {

    final VbusConnectivityReviewFragment fragment;

    /**
     * Row position picks the background: even positions use the first drawable and odd positions
     * the second.
     */
    private int[] rowBackgrounds = {DrawableIds.list_view_even_row, DrawableIds.list_view_odd_row};

    public ConnectionStatusAdapter(VbusConnectivityReviewFragment vbusConnectivityReviewFragment, Context context, Cursor c) {
        super(context, c, 0);
        fragment = vbusConnectivityReviewFragment;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(LayoutIds.list_row_vbus_connection_status, parent, false);

        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // When the row carries no holder in its tag, a fresh one looks up the three text views.
        RowViewHolder holder = (RowViewHolder) view.getTag();
        if (holder == null) {
            holder = new RowViewHolder(this, view);
        }

        int position = cursor.getPosition();
        view.setBackgroundResource(rowBackgrounds[position % 2]);

        DateTime startDate = new DateTime(cursor.getLong(2));
        IDriverDaily selectedDaily = fragment.getHosAlgorithm().getDaily(fragment.selectedDate);
        DateTime selectedDateStart = HosCalculator.getStartOfDay(selectedDaily);
        // A span that began before the selected day's start shows that start instead.
        if (startDate.isBefore(selectedDateStart))
            startDate = selectedDateStart;

        DateTime endDate = null;
        if (!cursor.isNull(3)) {
            endDate = new DateTime(cursor.getLong(3));
        }

        // Last millisecond of the selected day: the next day's start minus one millisecond.
        DateTime selectedDateEnd = selectedDateStart.plusDays(1).minus(1);
        if (endDate != null && endDate.isAfter(selectedDateEnd)) {
            endDate = selectedDateEnd;
        }

        // An open connection status counts up to the current time, or to the end of the selected day
        DateTime now = DateTime.now();
        Duration dur = new Duration(startDate, endDate != null ? endDate : (now.isAfter(selectedDateEnd) ? selectedDateEnd : now));

        holder.beginDateText.setText(TimeUtil.formatTimeWithSeconds(startDate));
        holder.endDateText.setText(endDate != null ? TimeUtil.formatTimeWithSeconds(endDate) : "");
        // getStandardMinutes truncates, so a span of 89 seconds shows as 1 Minutes.
        holder.durationText.setText(dur.getStandardMinutes() + " Minutes");
    }
}

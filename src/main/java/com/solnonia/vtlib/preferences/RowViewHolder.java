/*
 * Holds the begin, end and duration text views of one connection-status row, looked up once when
 * the holder is built, for ConnectionStatusAdapter.bindView to fill.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class RowViewHolder {
    final ConnectionStatusAdapter adapter;

    TextView beginDateText;
    TextView endDateText;
    TextView durationText;

    public RowViewHolder(ConnectionStatusAdapter connectionStatusAdapter, View row) {
        adapter = connectionStatusAdapter;
        this.beginDateText = (TextView) row.findViewById(ViewIds.tv_begin_date);
        this.endDateText = (TextView) row.findViewById(ViewIds.tv_end_date);
        this.durationText = (TextView) row.findViewById(ViewIds.viewLogDurationTv);
    }
}

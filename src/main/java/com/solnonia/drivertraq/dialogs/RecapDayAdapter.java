/*
 * Draws each RecapDayItem as one row of the recap list, reusing recycled views through a
 * RecapRowHolder kept in each view's tag. Every row shows the short weekday, the date and the
 * hours worked. Rows flagged with a cycle reset also show the reset hours from the owning
 * HosRecapDialog and the full weekday name.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;

import java.util.List;

import org.joda.time.Duration;

class RecapDayAdapter extends ArrayAdapter<RecapDayItem> {

    final HosRecapDialog owner;
    private LayoutInflater inflater;

    public RecapDayAdapter( HosRecapDialog owner, Context context, List<RecapDayItem> objects ) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, objects);
        this.owner = owner;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        RecapRowHolder recapRowHolder;
        RecapDayItem item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.hos_recap_row_item, parent, false);
            recapRowHolder = new RecapRowHolder(this, convertView);
            convertView.setTag(recapRowHolder);
        } else {
            recapRowHolder = (RecapRowHolder) convertView.getTag();
        }

        Duration duration = item.getDuration();

        // "EE" gives the short weekday and "MMM dd" a form like "Mar 05", both in the default
        // locale.
        recapRowHolder.dayText.setText(item.getDate().toString("EE"));
        recapRowHolder.dateText.setText(item.getDate().toString("MMM dd"));
        recapRowHolder.hoursText.setText(TimeUtil.formatHoursMinutesSeconds(duration));
        // Hidden on every call because a recycled view may come from a reset row; without this, a
        // reused row would keep a stale reset line.
        recapRowHolder.cycleResetLayout.setVisibility(View.GONE);

        if (item.isChecked()) {
            recapRowHolder.cycleResetLayout.setVisibility(View.VISIBLE);
            String dayOfWeek = item.getDate().toString("EEEE");
            String cycleResetHours = owner.getResources().getString(ResourceIds.hos_recap_cycle_reset);
            // The daily for the item's own date is used, so the reset hours follow that day's
            // drive limits.
            IDriverDaily driverDaily = owner.getHosAlgorithm().getDaily(item.getDate());
            String cycleReset = String.format(cycleResetHours, owner.getCycleResetHours(driverDaily));
            recapRowHolder.cycleResetText.setText(cycleReset + " on " + dayOfWeek);
        }

        return convertView;
    }
}

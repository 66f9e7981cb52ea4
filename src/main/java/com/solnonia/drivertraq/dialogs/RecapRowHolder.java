/*
 * Caches the views of one recap row, so RecapDayAdapter looks them up once per inflated view and
 * reuses them when the row is recycled. The adapter writes the day, date, hours and reset text,
 * and shows or hides the reset layout.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class RecapRowHolder {

    final RecapDayAdapter owner;
    TextView dayText;
    TextView dateText;
    TextView hoursText;
    TextView cycleResetText;
    LinearLayout cycleResetLayout;

    public RecapRowHolder( RecapDayAdapter owner, View view ) {
        this.owner = owner;
        dayText = (TextView) view.findViewById(ViewIds.tvRecapDay);
        dateText = (TextView) view.findViewById(ViewIds.tvRecapDate);
        hoursText = (TextView) view.findViewById(ViewIds.tvRecapHoursWorked);
        cycleResetText = (TextView) view.findViewById(ViewIds.tvRecapCycleReset);
        cycleResetLayout = (LinearLayout) view.findViewById(ViewIds.llRecapCycleReset);
    }

}

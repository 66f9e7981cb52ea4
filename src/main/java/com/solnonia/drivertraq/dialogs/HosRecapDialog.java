/*
 * Builds a recap dialog of the driver's duty hours over the current cycle. onCreateDialog walks
 * back over each earlier day of the cycle period for the user's region. For each day it makes a
 * RecapDayItem holding that day's duty hours and a cycle-reset flag, and it keeps a running total
 * that restarts at every reset. It then takes the cycle hours left today and tomorrow, and the
 * hours worked today, from the HOS algorithm, fills the text views, and hands the items to a
 * RecapDayAdapter. That adapter calls getCycleResetHours for each row marked with a reset.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.hoslib.calc.DurationPair;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.HosAlgorithmUtils;
import com.solnonia.vtlib.util.NestedListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public class HosRecapDialog extends BaseDrivertraqDialog {

    /**
     * The argument bundle stays empty, because everything the dialog shows is read from the HOS
     * algorithm when it is created.
     */
    public static HosRecapDialog newInstance() {
        Bundle args = new Bundle();

        HosRecapDialog fragment = new HosRecapDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        View v = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_hos_recap, null);
        DateTime now = DateTime.now();
        // The daily for now anchors the recap; its date minus i labels each earlier day's row.
        IDriverDaily currentDriverDaily = getHosAlgorithm().getDaily(now);
        LocalDate date = currentDriverDaily.getDate();

        String totalLabel = getResources().getString(ResourceIds.hos_recap_previous_total_hours_label);

        List<RecapDayItem> recapData = new ArrayList<>();
        NestedListView recapList;

        LinearLayout cycleResetTodayLayout = (LinearLayout) v.findViewById(ViewIds.llRecapCycleResetToday);
        recapList = (NestedListView) v.findViewById(ViewIds.previousDaysRecap);
        TextView tvRecapCycleResetToday = (TextView) v.findViewById(ViewIds.tvRecapCycleResetToday);
        TextView tvTotalPrevious = (TextView) v.findViewById(ViewIds.tvTotalHoursWorkPreviousDays);
        TextView tvTotalPreviousLabel = (TextView) v.findViewById(ViewIds.tvTotalHoursWorkPreviousDaysLabel);
        TextView tvTotalAvailableToday = (TextView) v.findViewById(ViewIds.tvTotalHoursAvailableToday);
        TextView tvTotalWorkedToday = (TextView) v.findViewById(ViewIds.tvTotalHoursWorkedToday);
        TextView tvTotalAvailableTomorrow = (TextView) v.findViewById(ViewIds.tvTotalHoursAvailableTomorrow);

        recapList.setForceExpand(true);

        // Length of the cycle period in days for the user's region. The same count sets the number
        // of rows, fills the previous-total label and places tomorrow's cycle start.
        int days = currentDriverDaily.getDriveLimits(getUserPrefs().getRegion()).getCyclePeriod().getDays();
        Duration runningTotal = Duration.ZERO;

        // i counts down so rows run oldest first: index days - i puts i = days at 0. With a 7-day
        // period, the day seven days back is row 0 and yesterday is row 6.
        for (int i = days; i > 0; i--) {
            DateTime dayStart = HosCalculator.getStartOfDay(currentDriverDaily).minusDays(i);
            DateTime dayEnd = dayStart.plusDays(1);
            Duration duration = HosAlgorithmUtils.getTotalDutyHoursBetween(getHosAlgorithm(), dayStart, dayEnd);
            RecapDayItem item = new RecapDayItem(this, date.minusDays(i), duration);
            item.setChecked(HosAlgorithmUtils.hasCycleResetInRange(getHosAlgorithm(), dayStart, dayEnd));
            recapData.add(days - i, item);

            // A cycle reset starts the running total over
            if (item.isChecked()) {
                // A reset day's own hours are dropped along with everything before it, so the
                // total covers only the days after the last reset. Example: 8h, 8h, 8h, then a
                // reset day of 2h, then 6h gives a total of 6h.
                runningTotal = Duration.ZERO;
            } else {
                runningTotal = runningTotal.plus(duration);
            }
        }

        // difference is shown as today's remaining cycle hours. first is the base from which
        // tomorrow's figure subtracts the duty hours in tomorrow's window.
        DurationPair cycleDurationPair = getHosAlgorithm().calcCycleDutyHours(now, currentDriverDaily);

        Duration remainingCycleTodayHours = cycleDurationPair.difference;
        Duration totalWorkedToday = HosAlgorithmUtils.getTotalDutyHoursBetween(getHosAlgorithm(), getHosAlgorithm().toStartOfDayDateTime(now), now);
        // Tomorrow the cycle starts a day later, unless a reset since then already starts it.
        DateTime tomorrowCycleStart = getHosAlgorithm().toStartOfDayDateTime(now).minusDays(days - 2);
        // With an 8-day period the window starts at today's start minus 6 days. That covers seven
        // days through now, which is the part of tomorrow's 8-day cycle that has already happened.
        Duration remainingCycleTomorrowHours = HosAlgorithmUtils.hasCycleResetInRange(getHosAlgorithm(), tomorrowCycleStart, now)
                ? cycleDurationPair.difference
                : cycleDurationPair.first.minus(HosAlgorithmUtils.getTotalDutyHoursBetween(getHosAlgorithm(), tomorrowCycleStart, now));

        tvTotalAvailableToday.setText(TimeUtil.formatHoursMinutesSeconds(remainingCycleTodayHours));
        tvTotalAvailableTomorrow.setText(TimeUtil.formatHoursMinutesSeconds(remainingCycleTomorrowHours));
        tvTotalPrevious.setText(TimeUtil.formatHoursMinutesSeconds(runningTotal));
        tvTotalWorkedToday.setText(TimeUtil.formatHoursMinutesSeconds(totalWorkedToday));
        // The label string is a format pattern that takes the day count.
        tvTotalPreviousLabel.setText(String.format(totalLabel, days));

        RecapDayAdapter adapter = new RecapDayAdapter(this, getActivity(), recapData);

        recapList.setAdapter(adapter);

        // Only a reset since today's start shows this line, with " Today" appended. Otherwise the
        // layout keeps the visibility it was inflated with.
        if (HosAlgorithmUtils.hasCycleResetInRange(getHosAlgorithm(), getHosAlgorithm().toStartOfDayDateTime(now), now)) {
            cycleResetTodayLayout.setVisibility(View.VISIBLE);
            tvRecapCycleResetToday.setText(String.format(getResources().getString(ResourceIds.hos_recap_cycle_reset), getCycleResetHours(currentDriverDaily)) + " Today");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap);

        // The OK button has no listener, so a tap only closes the dialog.
        builder.setTitle("Recap").setView(v)
                .setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }

    /**
     * Either branch gives the cycle reset duration that the daily's drive limits define for the
     * HOS algorithm's region, cut to whole standard hours. For example, 34h 30m gives 34.
     */
    final long getCycleResetHours( IDriverDaily currentDriverDaily ) {
        return getUserPrefs().getRegion() == Region.USA ?
                currentDriverDaily.getDriveLimits(getHosAlgorithm().getRegion()).getCycleResetDuration(currentDriverDaily).getStandardHours() :
                currentDriverDaily.getDriveLimits(getHosAlgorithm().getRegion()).getCycleResetDuration(currentDriverDaily).getStandardHours();
    }
}

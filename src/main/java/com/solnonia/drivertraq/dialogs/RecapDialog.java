/*
 * Shows end-of-day recap totals for one date as read-only fields. The date comes from the
 * arguments. onCreateDialog loads that day's record and drive limits from the HOS algorithm and
 * picks the moment to measure at. It then fills three duration fields and two labels built from
 * the cycle's hour limit and its length in days.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.calc.DriveLimits;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.HosAlgorithmUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class RecapDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener {

    private LocalDate date;

    /**
     * The LocalDate is stored as a Serializable argument under "day" and read back in
     * onCreateDialog.
     */
    public static RecapDialog newInstance(LocalDate date) {
        Bundle bdl = new Bundle();
        RecapDialog frag = new RecapDialog();
        bdl.putSerializable("day", date);
        frag.setArguments(bdl);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View root = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_drivertraq_recap, null);

        String recapHeader = getResources().getString(ResourceIds.recapHeader);
        String recapTotalOnDutyHoursString = getResources().getString(ResourceIds.recapTotalHoursWithin);

        date = (LocalDate) getArguments().getSerializable("day");
        IDriverDaily day = getHosAlgorithm().getDaily(date);
        DriveLimits dLims = day.getDriveLimits(getHosAlgorithm().getRegion());
        // Cycle length in days from the limits' period, e.g. 8 for an eight-day cycle; both labels
        // below use it.
        int daysInRecap = dLims.getCyclePeriod().getDays();
        long recapOnDutyTime;
        //TODO: check if the region should be from the viewing account or the driver himself
        if (getUserPrefs().getRegion() == Region.USA) {
            recapOnDutyTime = dLims.getCycleDutyLimit().getStandardHours();
        } else {
            recapOnDutyTime = dLims.getCycleDutyLimit().getStandardHours();
        }

        DateTime calcTime;
        // Certified days, and any day other than today, are measured at their last instant: start
        // of day plus one day minus one millisecond, since DateTime.minus(long) subtracts
        // milliseconds. Only an uncertified today uses the current time.
        if (day.isCertified() || !day.isToday(getAccount().getHosAlg())) {
            //Last moment of the day
            calcTime = HosCalculator.getStartOfDay(day).plusDays(1).minus(1);
        } else {
            calcTime = DateTime.now();
        }

        EditText hoursAvailableTomorrowField = (EditText) root.findViewById(ViewIds.etHoursAvailableTomorrow);
        EditText totalOnDutyHoursField = (EditText) root.findViewById(ViewIds.etTotalHoursWithin);
        EditText onDutyHoursTodayField = (EditText) root.findViewById(ViewIds.etOnDutyHoursToday);
        TextView recapHeaderField = (TextView) root.findViewById(ViewIds.tvRecapHeader);
        TextView recapTotalOnDutyTextField = (TextView) root.findViewById(ViewIds.tvTotalHoursWithin);

        // Remaining cycle hours and cycle duty hours are both taken at calcTime; today's duty
        // hours run from the start of the day to calcTime.
        hoursAvailableTomorrowField.setText(TimeUtil.formatHoursMinutesSeconds(HosAlgorithmUtils.getCycleHoursRemaining(getHosAlgorithm(), calcTime)));
        totalOnDutyHoursField.setText(TimeUtil.formatHoursMinutesSeconds(HosAlgorithmUtils.getCycleDutyHours(getHosAlgorithm(), calcTime)));
        onDutyHoursTodayField.setText(TimeUtil.formatHoursMinutesSeconds(HosAlgorithmUtils.getTotalDutyHoursBetween(getHosAlgorithm(), HosCalculator.getStartOfDay(day), calcTime)));
        // Example: a 70-hour limit over 8 days passes 70 and 8 to the header format, and 7 to the
        // total-hours label.
        recapHeaderField.setText(String.format(recapHeader, recapOnDutyTime, daysInRecap));
        recapTotalOnDutyTextField.setText(String.format(recapTotalOnDutyHoursString, daysInRecap - 1));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // OK has no listener, so it just closes the dialog.
        builder.setTitle("RECAP - Complete at End of Workday").setView(root).setPositiveButton(android.R.string.ok, null);
        Dialog dlg = builder.create();

        return dlg;
    }

    /**
     * Forwards the button index as the result code, with no data, to the target fragment.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Pass the data to the target Fragment
        getTargetFragment().onActivityResult(getTargetRequestCode(), which, null);
    }
}

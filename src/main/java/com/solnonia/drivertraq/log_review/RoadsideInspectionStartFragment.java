/*
 * Entry screen for roadside inspection, with a start button and an email button wired to
 * StartInspectionClickListener and EmailLogsClickListener. onResume sets reviewDays from the
 * region and today's oil well service permit, and writes it into both labels. getCertifiedLogs
 * scans back that many days, so its result depends on onResume having run. A confirmed email
 * dialog comes back through onActivityResult, which emails the certified logs.
 */
package com.solnonia.drivertraq.log_review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class RoadsideInspectionStartFragment extends AccountFragment {

    private TextView reviewLogsLabel;
    private TextView emailLogsLabel;
    /**
     * Stays 0 until the first updateLabels call. After that it is 7 for the USA, and 24 or 14
     * elsewhere.
     */
    private int reviewDays;

    public static RoadsideInspectionStartFragment newInstance(){
        final RoadsideInspectionStartFragment fragment = new RoadsideInspectionStartFragment();
        final Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps reviewDays and the label references when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View view = layoutInflater.inflate(LayoutIds.roadside_inspection_start_fragment, viewGroup, false);

        Button startInspectionButton = view.findViewById(ViewIds.startInspectionBtn);
        Button emailLogsButton = view.findViewById(ViewIds.emailLogsBtn);

        startInspectionButton.setOnClickListener(new StartInspectionClickListener(this));
        emailLogsButton.setOnClickListener(new EmailLogsClickListener(this));

        reviewLogsLabel = view.findViewById(ViewIds.reviewLogsLabel);
        emailLogsLabel = view.findViewById(ViewIds.emailLogsLabel);

        return view;
    }

    private void updateLabels() {
        IDriverDaily daily = getHosAlgorithm().getDaily(DateTime.now());
        if (getUserPreferences().getRegion() == Region.USA) {
            reviewDays = 7;
        } else {
            reviewDays = (HosRules.hasOilWellServicePermit(daily)) ? 24 : 14;
        }

        // Both resource strings are format strings that take reviewDays as their integer argument,
        // e.g. 7.
        reviewLogsLabel.setText(String.format(getString(ResourceIds.ri_review_logs_description), reviewDays));
        emailLogsLabel.setText(String.format(getString(ResourceIds.ri_email_logs_description), reviewDays));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLabels();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 matches the code EmailLogsClickListener passes to setTargetFragment.
            // The list is rebuilt here, so it reflects the dailies that are certified when the
            // result arrives.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    DriverDailyUtils.emailDriverDailyLogs(getUserPreferences(), getCertifiedLogs());
                }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    final List<IDriverDaily> getCertifiedLogs() {
        List<IDriverDaily> logs = new ArrayList<>();
        LocalDate today = getHosAlgorithm().toLocalDate(DateTime.now());

        // The inclusive bound checks reviewDays + 1 days: with 7 it checks today and the 7 days
        // before, 8 dailies in all. Only certified dailies are kept, newest first, and the list is
        // empty when none are certified.
        for (int i = 0; i <= reviewDays; i++) {
            LocalDate date = today.minusDays(i);
            IDriverDaily daily = getHosAlgorithm().getDaily(date);

            if (daily.isCertified()) logs.add(daily);
        }

        return logs;
    }
}

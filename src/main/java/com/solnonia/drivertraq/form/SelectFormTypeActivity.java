/*
 * Shows an InspectionFormFragment in the content area, opened on the intent's editDate or else
 * today's date.
 */
package com.solnonia.drivertraq.form;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class SelectFormTypeActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment displayedFragment = getFragmentManager().findFragmentById(android.R.id.content);

        // Adding only when the container is empty keeps a restored fragment from being duplicated
        // after recreation.
        if (displayedFragment == null) {

            Bundle extras = getIntent().getExtras();
            LocalDate today = getHosAlgorithm().toLocalDate(DateTime.now());
            // Any extras bundle means editDate is used as is; today applies only without extras.
            LocalDate defaultDate = extras != null ? (LocalDate) extras.getSerializable("editDate") : today;

            InspectionFormFragment inspectionFormFragment = InspectionFormFragment.newInstance(defaultDate);

            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, inspectionFormFragment)
                    .commit();
        }
    }

}

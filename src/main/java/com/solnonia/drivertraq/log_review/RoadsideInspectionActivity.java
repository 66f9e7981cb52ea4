/*
 * Hosts a RoadsideInspectionFragment in the activity's content view and passes it the date from
 * the "editDate" intent extra.
 */
package com.solnonia.drivertraq.log_review;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

import org.joda.time.LocalDate;

/**
 * This is the activity associated with the {@link com.solnonia.drivertraq.log_review.RoadsideInspectionFragment}.
 */
public class RoadsideInspectionActivity extends VtActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The date is null when the intent carries no editDate extra, and it is passed on
        // unchanged.
        LocalDate date = (LocalDate) getIntent().getSerializableExtra("editDate");

        // After recreation the restored fragment is already in the content view, so a new one is
        // added only when none is present.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            RoadsideInspectionFragment fragment = RoadsideInspectionFragment.newInstance(date);
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}

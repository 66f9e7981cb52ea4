/*
 * Hosts a RoadsideInspectionStartFragment in the activity's content view, taking no arguments from
 * the intent.
 */
package com.solnonia.drivertraq.log_review;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class RoadsideInspectionStartActivity extends VtActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when a fragment already fills the content view, as after recreation, so no
        // duplicate is added on top of it.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            RoadsideInspectionStartFragment fragment = RoadsideInspectionStartFragment.newInstance();
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}

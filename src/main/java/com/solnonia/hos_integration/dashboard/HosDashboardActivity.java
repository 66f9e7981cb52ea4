/*
 * Hosts a single DashboardFragment in the activity's content area, so the dashboard runs as its
 * own full-screen activity.
 */
package com.solnonia.hos_integration.dashboard;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class HosDashboardActivity extends VtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, such as a rotation, the fragment manager has already restored the old
        // fragment. Adding one only when the container is empty keeps a second copy from being
        // stacked on top.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            DashboardFragment fragment = DashboardFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

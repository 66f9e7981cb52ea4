/*
 * Opens the dashboard tile screen and adds a button that leads to the driver logs. A click on the
 * view-logs button starts DriverLogsCardActivity, unless ClickThrottle reports a double click.
 * Every other click goes to the inherited tile handler.
 */
package com.solnonia.hos_integration.dashboard;

import android.content.Intent;
import android.view.View;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.hos_tile.DriverHosTileFragment;
import com.solnonia.hos_integration.driverlogs.DriverLogsCardActivity;
import com.solnonia.vtlib.ViewIds;

public class DashboardFragment extends DriverHosTileFragment {

    /**
     * No arguments are stored, so the fragment has no state to restore beyond what the parent
     * class keeps.
     */
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.viewLogsBtn) {
            // When ClickThrottle reports a double click, the tap is dropped, so a quick second tap
            // does not start a second logs activity.
            if (!ClickThrottle.isDoubleClick()) {
                startActivity(new Intent(getActivity(), DriverLogsCardActivity.class));
            }
        } else {
            // Clicks on any other view keep the tile's own behaviour.
            super.onClick(v);
        }
    }
}

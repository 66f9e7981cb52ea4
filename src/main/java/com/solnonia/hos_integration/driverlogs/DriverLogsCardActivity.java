/*
 * Shows the shared DriverLogsFragment full screen. It is added only when the content area is empty
 * and an account is present.
 */
package com.solnonia.hos_integration.driverlogs;

import android.os.Bundle;

import com.solnonia.drivertraq.adapter.DriverLogsFragment;
import com.solnonia.vtlib.util.VtActivity;

/**
 * Driver logs activity
 */
public class DriverLogsCardActivity extends VtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check keeps a restored fragment from being duplicated after recreation.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            // With no account the fragment is never added, so the activity shows an empty screen
            // until it is closed.
            if (getAccount() != null) {
                DriverLogsFragment fragment = DriverLogsFragment.newInstance();
                getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            }
        }
    }
}

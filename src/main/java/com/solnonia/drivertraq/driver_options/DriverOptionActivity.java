/*
 * Hosts the driver options screen by placing one fragment in the window's content area.
 */
package com.solnonia.drivertraq.driver_options;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class DriverOptionActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // After the activity is recreated, the fragment manager still holds the earlier fragment,
        // so a new one is added only when none is found, avoiding stacked copies.
        if (fragment == null) {
            fragment = DriverOptionFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }


}

/*
 * Shows the location fragment full screen in the activity's content container.
 */
package com.solnonia.hvat.location;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

/**
 * Hosts the location fragment.
 */
public class LocationActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager already holds the fragment in the content container,
        // so a new one is added only on the first launch.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            LocationFragment titlesFragment = LocationFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, titlesFragment).commit();
        }
    }
}

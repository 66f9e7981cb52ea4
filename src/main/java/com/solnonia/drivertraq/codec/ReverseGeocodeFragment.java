package com.solnonia.drivertraq.codec;

import android.app.Fragment;
import android.os.Bundle;

/**
 * A fragment without a view that looks up the last known location and its city and state once,
 * in the background, and hands the result to its target fragment through onActivityResult with
 * the target request code (see {@link LocationAddressTask}).
 */
public class ReverseGeocodeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so a configuration change neither repeats the lookup nor loses its target.
        setRetainInstance(true);
        new LocationAddressTask(this, getActivity()).execute();
    }
}

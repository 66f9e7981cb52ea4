/*
 * Hosts a single MileageFragment as the whole content. The null check skips adding one on
 * re-creation, when the fragment manager has already restored the fragment.
 */
package com.solnonia.hvat.mileage;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class MileageActivity extends VtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            MileageFragment fragment = MileageFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

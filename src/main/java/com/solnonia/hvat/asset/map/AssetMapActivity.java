/*
 * Hosts the asset map as the activity's whole content, adding a new map fragment only when the
 * content container holds none yet.
 */
package com.solnonia.hvat.asset.map;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class AssetMapActivity extends VtActivity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fragment contentFragment = getFragmentManager().findFragmentById(android.R.id.content);
        // After recreation the fragment manager restores the earlier fragment, so adding
        // unconditionally would stack a second map.
        if (contentFragment == null) {
            contentFragment = AssetMapFragment.newInstance();
            FragmentTransaction txn = getFragmentManager().beginTransaction();
            txn.add(android.R.id.content, contentFragment);
            txn.commit();
        }
    }
}

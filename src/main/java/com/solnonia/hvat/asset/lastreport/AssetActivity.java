/*
 * Hosts the last-report list: on first creation it adds a LastReportFragment into the content
 * area, and skips this when the framework has already restored one after re-creation.
 */
package com.solnonia.hvat.asset.lastreport;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class AssetActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {

            LastReportFragment fragment = LastReportFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

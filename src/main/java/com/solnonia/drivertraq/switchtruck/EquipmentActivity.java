/*
 * Hosts the equipment list fragment in the content area and makes the action bar home button act
 * like back.
 */
package com.solnonia.drivertraq.switchtruck;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.solnonia.vtlib.util.VtActivity;

public class EquipmentActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getFragmentManager();

        // After recreation the fragment manager restores the earlier fragment, so adding only when
        // none is present avoids a second stacked list.
        if (fm.findFragmentById(android.R.id.content) == null) {
            EquipmentListFragment fragment = EquipmentListFragment.newInstance();
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

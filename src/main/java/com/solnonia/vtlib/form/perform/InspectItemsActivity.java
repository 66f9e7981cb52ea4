/*
 * Shows the details for one area on its own screen: the finish fragment for the Finish area, or
 * the items fragment for the area and form passed in the launching intent.
 */
package com.solnonia.vtlib.form.perform;

import android.os.Bundle;
import android.view.MenuItem;

import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.util.VtActivity;
import com.solnonia.vtlib.util.AccountFragment;

public class InspectItemsActivity extends VtActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.insp_items_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the existing fragment, so one is added only
        // on first creation.
        if (savedInstanceState == null) {
            long inspectionId = getIntent().getLongExtra("inspectionId", 0);
            String area = getIntent().getStringExtra("area");
            String formName = getIntent().getStringExtra("form_name");

            AccountFragment itemFragment;
            // The intent must carry an area name; if it is missing, contentEquals is called on
            // null and throws.
            if (area.contentEquals("Finish"))
                itemFragment = InspectionFinishFragment.newInstance(inspectionId, false);
            else
                itemFragment = InspectionItemsFragment.newInstance(inspectionId, area, formName);

            getFragmentManager().beginTransaction().add(ViewIds.item_detail_fragment, itemFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        // The Up button behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}

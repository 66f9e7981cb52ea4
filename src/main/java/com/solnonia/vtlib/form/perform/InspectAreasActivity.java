/*
 * Hosts the inspection area list and routes a selected area either into a details pane beside it
 * or, in single-pane layouts, to a separate screen for the Finish area. The Finish area gets a
 * finish fragment, and any other area gets an items fragment for its area and form. When that
 * Finish screen returns success, this screen passes the result up and closes.
 */
package com.solnonia.vtlib.form.perform;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.util.VtActivity;
import com.solnonia.vtlib.util.AccountFragment;

public class InspectAreasActivity extends VtActivity implements AreaSelectionListener {

    private InspectAreasFragment areasFragment;
    private long inspectionId;
    private boolean twoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.insp_areas_activity);

        inspectionId = getIntent().getLongExtra("inspectionId", 0);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager already holds the list fragment, so a new one is
        // created and added only when none is found.
        areasFragment = (InspectAreasFragment) getFragmentManager().findFragmentById(ViewIds.insp_area_list);
        if (areasFragment == null) {
            areasFragment = InspectAreasFragment.newInstance(inspectionId);
            getFragmentManager().beginTransaction().add(ViewIds.insp_area_list, areasFragment).commit();
        }

        // Two-pane mode is set only when the inflated layout contains the details container.
        if (findViewById(ViewIds.insp_item_list) != null) {
            twoPane = true;
        }

        // In two-pane mode the fragment shows the flat list that includes Finish; otherwise it
        // uses the expandable list.
        areasFragment.setShowFinishArea(twoPane);
    }

    @Override
    public void onAreaSelected(String area, String formName) {
        if (twoPane) {
            //  show the details panel
            AccountFragment itemFragment;
            if (area.contentEquals("Finish"))
                itemFragment = InspectionFinishFragment.newInstance(inspectionId, twoPane);
            else
                itemFragment = InspectionItemsFragment.newInstance(inspectionId, area, formName);

            // Replacing rather than adding keeps a single details fragment in the pane, tagged
            // with the area name.
            getFragmentManager().beginTransaction().replace(ViewIds.insp_item_list, itemFragment, area).commit();
        }
        else {

            Intent detailIntent = new Intent(this, InspectItemsActivity.class);
            detailIntent.putExtra("area", area);
            detailIntent.putExtra("form_name", formName);
            detailIntent.putExtra("inspectionId", inspectionId);
            detailIntent.putExtra("hasTwoPane", twoPane);

            // Only the Finish area launches the screen, with request code 16, which
            // onActivityResult matches.
            if (area.contentEquals("Finish")) {
                startActivityForResult(detailIntent, 16);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16 && resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();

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

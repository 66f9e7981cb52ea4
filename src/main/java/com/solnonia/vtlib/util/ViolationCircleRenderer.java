package com.solnonia.vtlib.util;

import android.content.Context;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.vtlib.DimenRes;

import java.util.List;

/**
 * Class for rendering violation circles.
 */
public class ViolationCircleRenderer {

    /**
     * Shared by every adapter this renderer creates. The adapter reaches it through its renderer
     * field to attach tooltips.
     */
    TooltipHelper accessibility = new TooltipHelper();

    public void showViolations(List<IDriverViolation> violations, LinearLayout tvOfOutViolations) {

        Context context = tvOfOutViolations.getContext();
        renderViolations(context, violations, tvOfOutViolations);
    }

    private void renderViolations(
        Context context,
        List<IDriverViolation> violations,
        LinearLayout ll_violation_grid
    ) {

        // Create an array of strings for the GridView GIVEN the List of IDriverViolation

        String[] label = new String[violations.size()];
        // Copied in list order so index i of each array matches violations.get(i) in the adapter.
        String[] tooltipText = new String[violations.size()];

        for (int i = 0; i < violations.size(); i++) {
            IDriverViolation param = violations.get(i);
            label[i] = param.getIconLabel();
            tooltipText[i] = param.getToolTipText();
        }

        // create the grid view and put it into the given layout
        ll_violation_grid.removeAllViews();
        // The old views are removed first, so repeated calls replace the grid instead of stacking
        // grids.
        ExpandedGridView gridView = new ExpandedGridView(context);
        ll_violation_grid.addView(gridView);

        // Here we create an adapter of the violations List<IDriverViolation> and the associated
        // String [] label which dictates a text header to display on the violation
        ViolationCircleAdapter adapter = new ViolationCircleAdapter(this, context, violations, label, tooltipText);

        // set layout attrs for the GridView created above
        gridView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            ));

        gridView.setAdapter(adapter);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setStretchMode(GridView.NO_STRETCH);
        // The column width equals the adapter's circle size, so AUTO_FIT places as many whole
        // circles per row as fit, with no stretching.
        gridView.setColumnWidth(context.getResources().getDimensionPixelSize(DimenRes.ViolationsCircleSize));

    }
}

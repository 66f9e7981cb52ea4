/*
 * Caches the name, status, form-name separator, separator line and pass-all button of one area
 * row. bindAreaRow creates it once per inflated row, stores it as the row's tag and takes it back
 * from the tag when the row is recycled, so findViewById runs only on a row's first bind.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class AreaViewHolder
{
    final PerformInspectionFragment owner;

    TextView nameView;
    TextView remainingView;
    TextView separatorView;
    LinearLayout separatorLine;
    Button passAllButton;

    public AreaViewHolder(PerformInspectionFragment owner, View row)
    {
        this.owner = owner;

        nameView = (TextView)row.findViewById(ViewIds.insp_area_list_area_name);
        remainingView = (TextView)row.findViewById(ViewIds.insp_area_list_remaining);
        separatorView = (TextView)row.findViewById(ViewIds.insp_form_name_separator);
        passAllButton = (Button)row.findViewById(ViewIds.insp_pass_all);
        separatorLine = (LinearLayout)row.findViewById(ViewIds.horizontalSeparator);
    }
}

/*
 * Holds the four text views and the overflow button of one inspection list row, found once by id
 * so that binding can set them directly.
 */
package com.solnonia.drivertraq.form;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class InspectionViewHolder {

        final InspectionListAdapter adapter;

        /**
         * Filled from the row layout inflated in the adapter's newView, so these ids are looked up
         * in that layout.
         */
        TextView typeText;
        TextView inspectorText;
        TextView timeText;
        TextView statusText;
        ImageButton overflowButton;

        public InspectionViewHolder(InspectionListAdapter adapter, View view) {
            this.adapter = adapter;
            typeText = (TextView) view.findViewById(ViewIds.inspectionListType);
            inspectorText = (TextView) view.findViewById(ViewIds.inspectionListInspector);
            timeText = (TextView) view.findViewById(ViewIds.inspectionListTime);
            statusText = (TextView) view.findViewById(ViewIds.inspectionListStatus);
            overflowButton = (ImageButton) view.findViewById(ViewIds.inspectionOverflowMenuBtn);
        }
    }

/*
 * Holds the six views of one equipment row, looked up once by id so binding a recycled row need
 * not search the view tree again.
 */
package com.solnonia.drivertraq.switchtruck;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class AssetViewHolder {

    TextView nameView;
    TextView typeView;
    TextView vinView;
    TextView licensePlateView;
    ImageButton deleteButton;
    ImageButton editButton;
    final AssetCursorAdapter adapter;

    /**
     * rootView must be a row inflated from the equipment row layout, or the lookups return null.
     */
    public AssetViewHolder(AssetCursorAdapter adapter, View rootView) {
        this.adapter = adapter;
        nameView = (TextView) rootView.findViewById(ViewIds.equipmentNameTv);
        typeView = (TextView) rootView.findViewById(ViewIds.equipmentTypeTv);
        licensePlateView = (TextView) rootView.findViewById(ViewIds.licensePlateTv);
        vinView = (TextView) rootView.findViewById(ViewIds.vinTv);
        editButton = (ImageButton) rootView.findViewById(ViewIds.editEquipmentBtn);
        deleteButton = (ImageButton) rootView.findViewById(ViewIds.deleteEquipmentBtn);
    }
}

/*
 * Reacts to asset-type spinner selections by writing the chosen type into EquipmentDialog. It
 * enables the VIN field only for non-trailer types and clears it when disabled.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.solnonia.vtlib.model.impl.AssetType;

class AssetTypeSelectionListener implements AdapterView.OnItemSelectedListener {
    final EquipmentDialog dialog;

    AssetTypeSelectionListener(EquipmentDialog equipmentDialog) {
        this.dialog = equipmentDialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Callbacks with a null view are ignored, so the dialog keeps its previous type. The
        // position indexes dialog.assetTypes, so the spinner's order must match that list.
        if (view != null) {
            dialog.assetType = dialog.assetTypes.get(position);
            dialog.vinEt.setEnabled(dialog.assetType != AssetType.TRAILER);

            if (!dialog.vinEt.isEnabled()) {
                dialog.vinEt.setText("");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}

/*
 * Handles the save click for EquipmentDialog. For trailers it first checks the name with
 * validateName and marks the field inline on failure. It then requires a non-empty name, plus a
 * non-empty VIN for non-trailer types, before calling saveEquipment, and otherwise shows an error
 * dialog.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.model.impl.AssetType;

class ModifyEquipmentClickListener implements View.OnClickListener {
    final EquipmentDialog dialog;

    ModifyEquipmentClickListener(EquipmentDialog equipmentDialog) {
        this.dialog = equipmentDialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.assetType == AssetType.TRAILER) {
            String errorMsg = dialog.validateName(dialog.equipmentNameEt.getText().toString());

            // validateName signals success with an empty string. Any other text is shown on the
            // name field, and the click ends here without an error dialog.
            if (errorMsg.length() > 0) {
                dialog.equipmentNameEt.setError(errorMsg);
                return;
            }
        }

        // Trailers have no VIN, so only the name is required for them
        if (dialog.validateNotEmpty(dialog.equipmentNameEt)
                && (dialog.assetType == AssetType.TRAILER || dialog.validateNotEmpty(dialog.vinEt))) {
            dialog.saveEquipment();
        } else {
            // This branch is reached when the name is empty, or when a non-trailer's VIN is empty.
            // The && short-circuits, so the VIN is not checked once the name fails.
            ErrorDialogFragment.newInstance(dialog.getResources().getString(ResourceIds.st_equipment_empty_message)).show(dialog.getFragmentManager(), "ErrorModifyEquipment");
        }
    }
}

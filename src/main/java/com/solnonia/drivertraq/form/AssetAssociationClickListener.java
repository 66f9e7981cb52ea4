/*
 * Opens the asset association dialog on click, targeting the owning inspection form fragment so
 * the dialog can return its result to that fragment under request code 1.
 */
package com.solnonia.drivertraq.form;

import android.app.DialogFragment;
import android.view.View;

import com.solnonia.drivertraq.dialogs.AssociateAssetDialog;

/**
 * Click handler for starting the associate asset dialog fragment.
 */
class AssetAssociationClickListener implements View.OnClickListener {

    final InspectionFormFragment owner;

    AssetAssociationClickListener(InspectionFormFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(View v) {
        DialogFragment dialog = new AssociateAssetDialog();
        dialog.setTargetFragment(owner, 1);
        // The tag lets the fragment manager find this dialog again by name.
        dialog.show(owner.getFragmentManager(), "AssetAssociationDialog");
    }
}

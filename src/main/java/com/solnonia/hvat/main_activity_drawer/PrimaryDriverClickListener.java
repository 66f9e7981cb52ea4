/*
 * On click, shows a yes/no dialog asking whether to make the current account's driver the primary
 * driver. The driver's full name is formatted into the confirmation message resource.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class PrimaryDriverClickListener implements View.OnClickListener {

    final MainActivityDrawer drawer;

    PrimaryDriverClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View view) {
        String message = String.format(
                drawer.getString(ResourceIds.make_primary_driver_confirm_message),
                drawer.getAccount().getUserPrefs().getDriverFullName());

        // The dialog gets a null extras bundle and a null tag, and no target fragment is set here.
        ButtonDialogFragment.newInstance(drawer.getString(ResourceIds.make_primary_driver),
                message, drawer.getString(ResourceIds.dialog_yes),
                drawer.getString(ResourceIds.dialog_no), null)
                .show(drawer.getFragmentManager(), null);
    }

}

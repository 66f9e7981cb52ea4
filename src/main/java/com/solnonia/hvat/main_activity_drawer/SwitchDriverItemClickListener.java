/*
 * Handles taps in the drawer's account list. Tapping the primary driver's row does nothing.
 * Tapping any other account puts the check mark back on the primary row and opens the
 * switch-driver dialog for that account's name.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solnonia.drivertraq.dialogs.SwitchDriverDialog;
import com.solnonia.hoslib.model.IVtAccount;

class SwitchDriverItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivityDrawer drawer;

    SwitchDriverItemClickListener(MainActivityDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != drawer.findPrimaryIndex()) {

            // The account is read from the drawer's account adapter, so positions in this list
            // must match that adapter.
            IVtAccount account = (IVtAccount) drawer.accountAdapter.getItem(position);

            // Restore selection to primary driver
            ((ListView) parent).setItemChecked(drawer.findPrimaryIndex(), true);

            SwitchDriverDialog.newInstance(account.getAccountName(), false)
                    .show(drawer.getFragmentManager(), "SwitchDriverAuthenticationDialog");
        }

    }
}

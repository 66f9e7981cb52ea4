/*
 * Sends taps on an item row's uncertify overlay to the fragment's confirmation dialog; all rows
 * share one instance.
 */
package com.solnonia.vtlib.form.perform;

import android.view.View;

class UncertifyClickListener implements View.OnClickListener {
    final PerformInspectionFragment owner;
    UncertifyClickListener(PerformInspectionFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        owner.showUncertifyDialog();
    }
}

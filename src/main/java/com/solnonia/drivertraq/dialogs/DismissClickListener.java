/*
 * Closes the SwitchDriverDialog's dialog when Cancel is clicked, reaching the fragment through the
 * DialogShowListener it was created with.
 */
package com.solnonia.drivertraq.dialogs;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final DialogShowListener showListener;

    DismissClickListener(DialogShowListener showListener) {
        this.showListener = showListener;
    }

    @Override
    public void onClick(View view) {
        this.showListener.fragment.getDialog().dismiss();
    }
}

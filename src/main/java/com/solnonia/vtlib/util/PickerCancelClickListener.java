/*
 * Cancel button handler for the directory picker: it tells the listener, if one is set, before
 * dismissing, so the callback still sees the dialog open.
 */
package com.solnonia.vtlib.util;

import android.view.View;

class PickerCancelClickListener implements View.OnClickListener {

    final DirectoryPickerDialog owner;

    PickerCancelClickListener(DirectoryPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.listener != null) {
            owner.listener.onPickerCancelled(owner.getDialog());
        }

        owner.getDialog().dismiss();
    }
}

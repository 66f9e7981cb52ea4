/*
 * Select button handler that defers to confirmSelection, which alone decides whether the picker
 * closes.
 */
package com.solnonia.vtlib.util;

import android.view.View;

class SelectClickListener implements View.OnClickListener {

    final DirectoryPickerDialog owner;

    SelectClickListener(DirectoryPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.confirmSelection();
    }
}

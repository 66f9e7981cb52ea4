/*
 * Pushes a checkbox's state into the adapter's selection for one document after each click.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;
import android.widget.CheckBox;

import com.solnonia.vtlib.model.impl.DriverDailyDocument;

class SelectCheckBoxClickListener implements View.OnClickListener {
    final DriverDocumentAdapter adapter;
    final CheckBox checkBox;
    final DriverDailyDocument document;

    SelectCheckBoxClickListener(DriverDocumentAdapter adapter, CheckBox checkBox, DriverDailyDocument document) {
        this.adapter = adapter;
        this.checkBox = checkBox;
        this.document = document;
    }

    @Override
    public void onClick(View view) {
        // The checkbox has already toggled when onClick runs, so isChecked gives the new state.
        Boolean checked = checkBox.isChecked();
        adapter.setDocumentSelected(document, checked);
    }
}

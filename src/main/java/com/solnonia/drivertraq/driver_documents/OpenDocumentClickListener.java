/*
 * Click handler bound to one document that forwards it unchanged to the adapter's listener as an
 * open event.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;

import com.solnonia.vtlib.model.impl.DriverDailyDocument;

class OpenDocumentClickListener implements View.OnClickListener {
    final DriverDocumentAdapter adapter;
    final DriverDailyDocument document;

    OpenDocumentClickListener(DriverDocumentAdapter adapter, DriverDailyDocument document) {
        this.adapter = adapter;
        this.document = document;
    }

    @Override
    public void onClick(View view) {
        // listener is read at click time, so it follows any later setListener call.
        adapter.listener.onDocumentClicked(document);
    }
}

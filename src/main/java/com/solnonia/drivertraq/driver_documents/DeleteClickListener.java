/*
 * Click handler bound to one document: it clears the adapter's selection, then reports that
 * document's id as deleted to the adapter's listener.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;

import com.solnonia.vtlib.model.impl.DriverDailyDocument;

class DeleteClickListener implements View.OnClickListener {
    final DriverDocumentAdapter adapter;
    final DriverDailyDocument document;

    DeleteClickListener(DriverDocumentAdapter adapter, DriverDailyDocument document) {
        this.adapter = adapter;
        this.document = document;
    }

    @Override
    public void onClick(View view) {
        // Clearing first also fires a selection-count callback of zero before the delete callback.
        adapter.clearSelection();
        adapter.listener.onDocumentDeleted(document.getId());
    }
}

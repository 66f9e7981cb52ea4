/*
 * Callbacks from the document list adapter for delete, open and selection-count changes.
 */
package com.solnonia.drivertraq.driver_documents;

import com.solnonia.vtlib.model.impl.DriverDailyDocument;

public interface DocumentActionListener {
    void onDocumentDeleted(long rowId);
    void onDocumentClicked(DriverDailyDocument document);
    void onSelectionCountChanged(int selectedCount);
}

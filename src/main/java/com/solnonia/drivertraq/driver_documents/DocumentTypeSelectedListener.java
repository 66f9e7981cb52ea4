/*
 * Copies the spinner's chosen document type into the add/edit fragment's documentType field, which
 * saveDocument later writes to the document.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;
import android.widget.AdapterView;

class DocumentTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final AddEditDocumentFragment documentFragment;

    DocumentTypeSelectedListener(AddEditDocumentFragment documentFragment) {
        this.documentFragment = documentFragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Position indexes documentTypes, so that list must line up with the spinner's entries.
        documentFragment.documentType = documentFragment.documentTypes.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

/*
 * Caches one list or grid row's child views so bindView looks them up once and then reuses them
 * from the view's tag.
 */
package com.solnonia.drivertraq.driver_documents;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;

class DocumentViewHolder {
    final DriverDocumentAdapter adapter;

    ImageView thumbnail;
    CheckBox checkBox;
    TextView typeText;
    TextView dateText;
    View editButton;
    View deleteButton;

    public DocumentViewHolder(DriverDocumentAdapter adapter, View view) {
        this.adapter = adapter;
        // findViewById returns null for any id absent from the inflated row layout, leaving that
        // field null.
        thumbnail = (ImageView) view.findViewById(ViewIds.documentImageIV);
        checkBox = (CheckBox) view.findViewById(ViewIds.selectDocumentCB);
        typeText = (TextView) view.findViewById(ViewIds.documentTypeTV);
        dateText = (TextView) view.findViewById(ViewIds.documenteDateTV);
        editButton = view.findViewById(ViewIds.documentActionEditBtn);
        deleteButton = view.findViewById(ViewIds.documentActionDeleteBtn);
    }
}

/*
 * Caches a contact row's child views and the list position last bound to it. The adapter stores it
 * as the row tag, and the edit and delete listeners read it back.
 */
package com.solnonia.hvat.message.configure;

import android.widget.ImageButton;
import android.widget.TextView;

class ContactViewHolder {
    TextView phoneText;
    TextView emailText;
    ImageButton editButton;
    ImageButton deleteButton;
    int position;
    TextView rowNumber;
    final ContactAdapter adapter;

    ContactViewHolder(ContactAdapter adapter) {
        this.adapter = adapter;
    }
}

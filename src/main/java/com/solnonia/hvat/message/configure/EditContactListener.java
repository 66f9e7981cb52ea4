/*
 * On a row's edit button, reads the bound position from the holder on the button's parent. It then
 * opens the contact edit dialog for that contact with request code 3, so the fragment reloads the
 * list after a confirmed edit.
 */
package com.solnonia.hvat.message.configure;

import android.view.View;

import com.solnonia.hvat.model.Contact;

class EditContactListener implements View.OnClickListener {
    final ContactAdapter adapter;

    EditContactListener(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        View parent = (View) view.getParent();
        ContactViewHolder viewHolder = (ContactViewHolder) parent.getTag();
        Contact messageContact = adapter.getItem(viewHolder.position);
        ContactEditDialog dialog = ContactEditDialog.newInstance(messageContact);
        dialog.setTargetFragment(adapter.fragment, 3);
        dialog.show(adapter.fragment.getFragmentManager(), "EditExistingContact");
    }
}

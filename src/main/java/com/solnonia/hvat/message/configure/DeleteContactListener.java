/*
 * On a row's delete button, finds the contact through the row's view holder and shows a delete
 * confirmation that targets the configure fragment with request code 5. The contact id travels in
 * the dialog bundle as "messageContactId" so the fragment can delete it after confirmation.
 */
package com.solnonia.hvat.message.configure;

import android.os.Bundle;
import android.view.View;

import com.solnonia.hvat.model.Contact;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class DeleteContactListener implements View.OnClickListener {

    final ContactAdapter adapter;

    DeleteContactListener(ContactAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Assumes the button's direct parent is the row view that carries the holder tag.
        View parent = (View)view.getParent();
        ContactViewHolder viewHolder = (ContactViewHolder) parent.getTag();
        Contact messageContact = adapter.getItem(viewHolder.position);

        Bundle bundle = new Bundle();
        bundle.putLong("messageContactId", messageContact.getId());

        ButtonDialogFragment dialog = ButtonDialogFragment.newInstance("Confirm Delete", "Are you sure you want to delete: " + messageContact.getPhone(), bundle);
        dialog.setTargetFragment(adapter.fragment, 5);
        dialog.show(adapter.fragment.getFragmentManager(), null);
    }
}

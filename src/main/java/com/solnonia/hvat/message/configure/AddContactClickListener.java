/*
 * Opens an empty contact edit dialog that targets the configure fragment with request code 3.
 * ConfigureFragment.onActivityResult treats that code as a contact added or edited and reloads the
 * list.
 */
package com.solnonia.hvat.message.configure;

import android.app.DialogFragment;
import android.view.View;

class AddContactClickListener implements View.OnClickListener {

    final ConfigureFragment fragment;

    AddContactClickListener(ConfigureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DialogFragment dialog = ContactEditDialog.newInstance(null);
        dialog.setTargetFragment(fragment, 3);
        dialog.show(fragment.getFragmentManager(), null);
    }

}

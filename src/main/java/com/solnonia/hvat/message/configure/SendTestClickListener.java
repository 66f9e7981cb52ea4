/*
 * Asks for confirmation before sending a test message to all contacts. The dialog targets the
 * configure fragment with request code 2, and that handler checks SMS permission before sending.
 */
package com.solnonia.hvat.message.configure;

import android.view.View;

import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

class SendTestClickListener implements View.OnClickListener {
    final ConfigureFragment fragment;

    SendTestClickListener(ConfigureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ButtonDialogFragment dialog = ButtonDialogFragment.newInstance("Send Test Message",
                "Are you sure you want to send a test message to all contacts?", null);
        dialog.setTargetFragment(fragment, 2);
        dialog.show(fragment.getFragmentManager(), null);
    }
}

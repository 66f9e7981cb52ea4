/*
 * Opens the configuration screen from the message fragment. It starts the screen for a result with
 * request code 1, so the outcome comes back to the fragment's onActivityResult.
 */
package com.solnonia.hvat.message.main;

import android.content.Intent;
import android.view.View;

import com.solnonia.hvat.message.configure.ConfigureActivity;

class OpenConfigureClickListener implements View.OnClickListener {
    final MessageFragment fragment;

    OpenConfigureClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), ConfigureActivity.class);
        fragment.startActivityForResult(intent, 1);
    }
}

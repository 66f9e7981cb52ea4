/*
 * Entry screen that checks the stored setup before showing anything. If there is any validation
 * error it opens ConfigureActivity and finishes itself; otherwise it hosts a MessageFragment in
 * the content view.
 */
package com.solnonia.hvat.message.main;

import android.content.Intent;
import android.os.Bundle;

import com.solnonia.hvat.message.configure.ConfigureActivity;
import com.solnonia.vtlib.util.VtActivity;

import java.util.Collection;

public class MessageActivity extends VtActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Collection<String> validationErrors = MessageHelper.getValidationErrors(this);
        if (!validationErrors.isEmpty()) {
            Intent intent = new Intent(this, ConfigureActivity.class);
            startActivity(intent);
            finish();
        } else {
            // After recreation the fragment manager restores the existing fragment, so a fragment
            // is added only when none is present; this avoids a second copy.
            if (null == getFragmentManager().findFragmentById(android.R.id.content)) {
                MessageFragment messageFragment = MessageFragment.newInstance();
                getFragmentManager()
                        .beginTransaction()
                        .add(android.R.id.content, messageFragment)
                        .commit();
            }
        }
    }
}

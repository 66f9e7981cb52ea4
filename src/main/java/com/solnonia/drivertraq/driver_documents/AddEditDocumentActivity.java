/*
 * Hosts the document add/edit screen by placing one fragment in the content view, built from the
 * launching intent's media URI and document id extras.
 */
package com.solnonia.drivertraq.driver_documents;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class AddEditDocumentActivity extends VtActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri mediaUri = getIntent().getExtras().getParcelable("mediaUri");
        // Falls back to -1 when the extra is absent, which newInstance treats as create mode.
        long documentId = getIntent().getExtras().getLong("driverDailyDocumentId", -1);

        //Add the document fragment if not already present
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);

        // After recreation the fragment manager already holds the fragment, so adding it again
        // would stack a second copy.
        if (fragment == null) {
            fragment = AddEditDocumentFragment.newInstance(mediaUri, documentId);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

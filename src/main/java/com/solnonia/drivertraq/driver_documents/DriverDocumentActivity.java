/*
 * Shows the driver documents screen: sets the title from resources and adds the documents fragment
 * to the content view.
 */
package com.solnonia.drivertraq.driver_documents;

import android.app.Fragment;
import android.os.Bundle;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.util.VtActivity;

public class DriverDocumentActivity extends VtActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(ResourceIds.document_activity_title));

        //Add the DriverDocuments fragment
        Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
        // Skipped when the fragment manager already restored the fragment after recreation, which
        // avoids a duplicate.
        if (fragment == null) {
            fragment = DriverDocumentsFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

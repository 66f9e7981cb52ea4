/*
 * Hosts the signature fragment as this activity's whole content view.
 */
package com.solnonia.vtlib.signature;

import android.os.Bundle;

import com.solnonia.vtlib.util.VtActivity;

public class SignatureActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment is added only on first creation; after recreation the restored one is reused,
        // so no duplicate is stacked.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            SignatureFragment fragment = SignatureFragment.newInstance();
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

    }

}

/*
 * Starts the signature activity from the fragment with request code 2. The result comes back to
 * the fragment's onActivityResult, where code 2 sets it apart from the check-in signature's code
 * 3.
 */
package com.solnonia.hvat.workorder;

import android.content.Intent;
import android.view.View;

import com.solnonia.vtlib.signature.SignatureActivity;

class SignatureCheckOutClickListener implements View.OnClickListener {

    final WorkOrderCheckInFragment fragment;

    SignatureCheckOutClickListener(WorkOrderCheckInFragment fragment1)
    {
        super();
        fragment = fragment1;
    }

    public void onClick(View view)
    {
        Intent i = new Intent(fragment.getActivity(), SignatureActivity.class);
        fragment.startActivityForResult(i, 2);
    }
}

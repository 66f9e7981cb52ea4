/*
 * Starts the signature activity from the fragment with request code 3. The result comes back to
 * the fragment's onActivityResult, where code 3 sets it apart from the check-out signature's code
 * 2.
 */
package com.solnonia.hvat.workorder;

import android.content.Intent;
import android.view.View;

import com.solnonia.vtlib.signature.SignatureActivity;

class SignatureCheckInClickListener implements View.OnClickListener {
    final WorkOrderCheckInFragment fragment;

    SignatureCheckInClickListener(WorkOrderCheckInFragment fragment1)
    { super();
        fragment = fragment1;
    }

    public void onClick(View view)
    {
        Intent i = new Intent(fragment.getActivity(), SignatureActivity.class);
        fragment.startActivityForResult(i, 3);
    }
}

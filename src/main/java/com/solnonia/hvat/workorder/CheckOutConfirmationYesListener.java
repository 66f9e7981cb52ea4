/*
 * Routes the Yes button of the check-out confirmation to confirm, which sends the work order id to
 * the target fragment and dismisses it.
 */
package com.solnonia.hvat.workorder;

import android.content.DialogInterface;

class CheckOutConfirmationYesListener implements android.content.DialogInterface.OnClickListener {
    final CheckOutConfirmationDialog fragment;

    CheckOutConfirmationYesListener(CheckOutConfirmationDialog fragment1)
    { super();
        fragment = fragment1;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        fragment.confirm();
    }
}

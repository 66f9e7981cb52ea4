/*
 * Routes the No button of the check-out confirmation to the dialog's cancel, which dismisses it
 * without reporting any result.
 */
package com.solnonia.hvat.workorder;

import android.content.DialogInterface;

class CheckOutConfirmationNoListener implements android.content.DialogInterface.OnClickListener {
        final CheckOutConfirmationDialog fragment;

        CheckOutConfirmationNoListener(CheckOutConfirmationDialog fragment1)
        { super();
            fragment = fragment1;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            fragment.cancel();
        }
    }

/*
 * Dismisses the close-success dialog on OK. This fires CloseSuccessDialog.onDismiss, which
 * finishes the hosting activity.
 */
package com.solnonia.hvat.workorder;

import android.content.DialogInterface;

class CloseSuccessOkListener implements android.content.DialogInterface.OnClickListener {
    final CloseSuccessDialog fragment;

    CloseSuccessOkListener(CloseSuccessDialog fragment1)
    { super();
        fragment = fragment1;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

/*
 * On OK, reports RESULT_OK with no data to the dialog's target fragment under the target's request
 * code, then dismisses the dialog.
 */
package com.solnonia.hvat.workorder;

import android.app.Activity;
import android.content.DialogInterface;

class CloseWorkOrderOkListener implements android.content.DialogInterface.OnClickListener {

    final CloseWorkOrderDialog fragment;

    CloseWorkOrderOkListener(CloseWorkOrderDialog fragment1)
    { super();
        fragment = fragment1;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        // Requires a target fragment, or this throws before the dismiss.
        fragment.getTargetFragment().onActivityResult(fragment.getTargetRequestCode(), Activity.RESULT_OK, null);
        // Dismissal comes after the callback, so the target handles the result while the dialog is
        // still showing.
        fragment.dismiss();
    }
}

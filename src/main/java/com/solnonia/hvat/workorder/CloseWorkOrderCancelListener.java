/*
 * Dismisses the close-work-order dialog on Cancel without calling the target fragment, so that
 * request gets no result.
 */
package com.solnonia.hvat.workorder;

import android.content.DialogInterface;

class CloseWorkOrderCancelListener implements android.content.DialogInterface.OnClickListener {
    final CloseWorkOrderDialog fragment;

    CloseWorkOrderCancelListener(CloseWorkOrderDialog fragmeint1)
    { super();
        fragment = fragmeint1;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        fragment.dismiss();
    }
}

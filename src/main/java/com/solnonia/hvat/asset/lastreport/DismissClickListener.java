/*
 * Dialog button handler that simply dismisses the MapPromptDialog it was built with, closing the
 * prompt without opening the map.
 */
package com.solnonia.hvat.asset.lastreport;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final MapPromptDialog dialog;

    DismissClickListener(MapPromptDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        dialog.dismiss();
    }
}

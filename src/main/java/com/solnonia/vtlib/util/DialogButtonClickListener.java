/*
 * Shared click listener for both DialogActivity buttons; any clicked view whose id differs from
 * the positive button's id is reported as NEGATIVE.
 */
package com.solnonia.vtlib.util;

import android.view.View;

class DialogButtonClickListener implements View.OnClickListener  {
    final DialogActivity dialog;
    DialogButtonClickListener(DialogActivity dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        DialogButton button = v.getId() == dialog.positiveButton.getId() ? DialogButton.POSITIVE : DialogButton.NEGATIVE;
        dialog.onDialogButtonClicked(v, button);
    }
}

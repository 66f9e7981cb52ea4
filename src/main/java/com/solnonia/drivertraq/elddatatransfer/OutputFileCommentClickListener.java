/*
 * Handles the OK button of the output-file comment dialog: it reads the typed comment, hands it to
 * the dialog's target fragment as a RESULT_OK intent under the target request code, then dismisses
 * the dialog.
 */
package com.solnonia.drivertraq.elddatatransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class OutputFileCommentClickListener implements View.OnClickListener {
    final OutputFileCommentDialog dialog;

    OutputFileCommentClickListener(OutputFileCommentDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        String fileComment = this.dialog.commentField.getText().toString();
        // Without a target fragment, the comment is discarded and the dialog is only dismissed.
        if (this.dialog.getTargetFragment() != null) {
            Bundle bundle = new Bundle();
            bundle.putString("outputFileComment", fileComment);
            // The comment is delivered by calling onActivityResult directly with the
            // "outputFileComment" extra, so the receiving fragment must read that key.
            this.dialog.getTargetFragment().onActivityResult(this.dialog.getTargetRequestCode(), Activity.RESULT_OK, (new Intent()).putExtras(bundle));
        }

        this.dialog.getDialog().dismiss();
    }
}

/*
 * Handles the reset dialog's OK button. It shows the progress bar, hides any earlier error, and
 * starts a fresh PasswordResetTask with the typed email unless one is already running.
 */
package com.solnonia.vtlib.authentication;

import android.os.AsyncTask;
import android.view.View;

class ResetButtonClickListener implements View.OnClickListener {

    final PasswordResetDialog dialog;

    ResetButtonClickListener(PasswordResetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.errorView.setVisibility(View.GONE);
        // A request that is still running is left alone. Otherwise a new task is made, because an
        // AsyncTask can execute only once.
        if (dialog.resetTask.getStatus() == AsyncTask.Status.RUNNING) { return; }
        dialog.resetTask = new PasswordResetTask(dialog);
        dialog.resetTask.execute(dialog.emailEdit.getText().toString());
    }
}

/*
 * A dialog that collects an email, runs PasswordResetTask, and then shows either an inline error
 * or a confirmation. The task stores its result in pendingError and shows it only while the dialog
 * is not paused. onResume replays the result of a finished task, so a reply that arrives while the
 * dialog is paused is still shown. The OK button is rewired after the dialog is shown, so pressing
 * it starts a request instead of closing the dialog.
 */
package com.solnonia.vtlib.authentication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;

public class PasswordResetDialog extends DialogFragment {

    EditText emailEdit;
    ProgressBar progressBar;
    TextView errorView;
    /**
     * ResetButtonClickListener replaces this for each new request, because an AsyncTask can
     * execute only once.
     */
    PasswordResetTask resetTask;
    /**
     * Starts true, so a result is never shown before the first onResume.
     */
    boolean paused = true;
    String pendingError = null;

    public static PasswordResetDialog newInstance(String prefEmail) {
        // Null becomes an empty string so that setSelection on the prefill length works later.
        if( prefEmail == null ) prefEmail = "";

        Bundle b = new Bundle();
        b.putString("email", prefEmail);

        PasswordResetDialog dialog = new PasswordResetDialog();
        dialog.setArguments(b);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This task is created but never executed, so its status stays PENDING. That gives
        // onResume a task to query, and nothing is shown until a real request finishes.
        resetTask = new PasswordResetTask(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        if( resetTask.getStatus() == AsyncTask.Status.FINISHED ) {
            // A finished task with a null or empty pendingError takes the success path, which
            // dismisses the dialog.
            showResult(pendingError);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps onPostExecute, and therefore showResult, from running for a request
        // still in flight after destruction.
        resetTask.cancel(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View passwordResetView =
            inflater.inflate(LayoutIds.dialog_password_reset, null);

        String prefEmail = getArguments().getString("email");

        emailEdit = (EditText) passwordResetView.findViewById(ViewIds.username);
        emailEdit.setText(prefEmail);
        // Places the cursor at the end of the prefilled email.
        emailEdit.setSelection(prefEmail.length());
        progressBar = (ProgressBar) passwordResetView.findViewById(ViewIds.progressBar);
        errorView = (TextView) passwordResetView.findViewById(ViewIds.errorMessage);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Reset Password")
            .setView(passwordResetView)
            .setPositiveButton("OK", null)
            .setNegativeButton("Cancel", null);

        AlertDialog dialog = builder.create();
        // Stops a tap outside the dialog from closing it mid-request.
        dialog.setCanceledOnTouchOutside(false);
        // getButton returns null until the dialog is shown, which is why the OK handler is
        // attached from a show listener.
        dialog.setOnShowListener(new ResetDialogShowListener(this, dialog));

        return dialog;
    }

    void attachOkListener(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ResetButtonClickListener(this));
    }

    /**
     * A null or empty error counts as success: a confirmation naming the typed email is shown and
     * this dialog is dismissed. Otherwise the error appears inline, the progress bar hides, and
     * the dialog stays open for a retry.
     */
    final void showResult(String error) {
        if( !TextUtils.isEmpty(error)) {
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            String msg = "Thank you. An email has been sent to '" + emailEdit.getText().toString() + "'.";
            MessageDialogFragment.newInstance("Reset Password", msg, "OK", null).show(getFragmentManager(), null);
            dismiss();
        }
    }
}

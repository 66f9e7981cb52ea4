/*
 * Shows a three-field change-password dialog and carries a successful change through to local
 * preferences. The builder creates OK and Cancel buttons with null listeners, then onStart
 * replaces their click handlers so that OK runs SaveClickListener without closing the dialog.
 * SaveClickListener shows a progress dialog and starts ChangePasswordTask, which calls back
 * onPasswordChanged. That callback removes the progress dialog by tag. On a non-null password it
 * saves the password and closes the dialog; otherwise it only shows a toast. setRetainInstance
 * keeps the fragment across configuration changes.
 */
package com.solnonia.vtlib.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.preferences.AppPreferences;

public class ChangePasswordDialog extends BaseDrivertraqDialog implements PasswordChangeListener {

    /**
     * Tag used both to show the progress dialog and later to find it for removal, so both uses
     * must share it.
     */
    public static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    /**
     * Bound in onCreateDialog and read by SaveClickListener when OK is pressed.
     */
    EditText currentPassword;
    EditText newPassword;
    EditText confirmPassword;

    /**
     * Application context taken in onAttach; used for toasts, preferences and the background task.
     */
    Context context;

    public static ChangePasswordDialog newInstance() {
        return new ChangePasswordDialog();
    }

    public ChangePasswordDialog() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity.getApplicationContext();
        // onDestroyView checks this flag before clearing the dismiss message.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Null listeners still create the buttons, but clicks would then close the dialog
        // automatically; onStart swaps in custom handlers.
        builder.setTitle("Change Password")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(LayoutIds.change_password_dialog, null);

        currentPassword = (EditText) dialogView.findViewById(ViewIds.currentPasswordET);
        newPassword = (EditText) dialogView.findViewById(ViewIds.newPasswordET);
        confirmPassword = (EditText) dialogView.findViewById(ViewIds.confirmPasswordET);

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resizes the window when the soft keyboard opens, so the fields and buttons stay
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        AlertDialog dialog = (AlertDialog) getDialog();
        // The buttons exist only once the dialog has been shown, which super.onStart does.
        if (dialog != null) {
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Replacing the button's own listener stops OK from closing the dialog, so a failed
            // validation leaves it open.
            ok.setOnClickListener(new SaveClickListener(this));
            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            cancel.setOnClickListener(new CancelClickListener(this, dialog));
        }
    }

    @Override
    public void onPasswordChanged(String password) {
        // The progress dialog is removed on both outcomes; a null password means the request
        // failed.
        dismissProgressDialog();
        if (password != null) {
            AppPreferences.setPassword2(context, password);
            getUserPrefs().setServerPasswordChange(true);
            Toast.makeText(context, "Password changed!", Toast.LENGTH_LONG).show();
            // Dismisses only on success; on failure the entered text stays for another attempt.
            getDialog().dismiss();
        } else {
            Toast.makeText(context, "Change password failed!", Toast.LENGTH_LONG).show();
        }
    }

    // Clear the dismiss message so the retained dialog is not dismissed when its view is destroyed
    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Called by SaveClickListener before the task starts; shown under PROGRESS_DIALOG_TAG so
     * dismissProgressDialog can find it.
     */
    final void showSavingDialog() {
        ProgressDialogFragment.newInstance(null, "Saving new password...")
                .show(getFragmentManager(), PROGRESS_DIALOG_TAG);
    }

    private void dismissProgressDialog() {
        Fragment prev = getFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if(prev != null) {
            // commitAllowingStateLoss lets the removal go through even if the activity has already
            // saved its state, since this runs when the background task finishes.
            getFragmentManager().beginTransaction().remove(prev).commitAllowingStateLoss();
        }
    }

}

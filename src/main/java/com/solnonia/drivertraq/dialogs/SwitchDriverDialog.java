/*
 * Asks for the password of a named account before a driver switch and reports a confirmed switch,
 * with the make-primary choice, to a SwitchDriverListener. onCreateDialog reads the account name
 * and hide flag from the arguments and builds the view. It then hands the dialog to
 * DialogShowListener, whose button handlers call validatePassword and use the fields kept here.
 * When AccountUtils finds no account for the name, validatePassword removes it from the app, tells
 * any AccountRemovedListener, closes the dialog and shows a toast.
 */
package com.solnonia.drivertraq.dialogs;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.AccountUtils;

/**
 * Displays a switch driver dialog that asks for the account's password.
 */
public class SwitchDriverDialog extends BaseDrivertraqDialog implements CompoundButton.OnCheckedChangeListener {

    /**
     * Package-visible so PasswordConfirmClickListener can read the password, the checkbox, the
     * listener and the account name.
     */
    EditText passwordField;
    CheckBox makePrimaryDriverCheckBox;
    /**
     * onAttach overwrites a value given to setListener when the activity implements the interface.
     */
    SwitchDriverListener listener;
    String accountName;
    private boolean hideMakePrimaryDriver;
    /**
     * Told when the account is found missing; cleared in onDetach.
     */
    private AccountRemovedListener activityListener;

    public static SwitchDriverDialog newInstance(String accountName,
                                                 boolean hideMakePrimaryDriver) {
        Bundle bundle = new Bundle();
        bundle.putString("ACCOUNT_NAME", accountName);
        bundle.putBoolean("HIDE_MAKE_PRIMARY_DRIVER", hideMakePrimaryDriver);

        SwitchDriverDialog dialog = new SwitchDriverDialog();
        dialog.setArguments(bundle);
        // The instance survives configuration changes, which is why onDestroyView clears the
        // dismiss message.
        dialog.setRetainInstance(true);

        return dialog;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public SwitchDriverDialog setListener(SwitchDriverListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_switch_driver_authentication, null);

        // The flag from the arguments may still be forced on below.
        this.hideMakePrimaryDriver = getArguments().getBoolean("HIDE_MAKE_PRIMARY_DRIVER", false);
        this.accountName = getArguments().getString("ACCOUNT_NAME", "");

        passwordField = (EditText) dialogView.findViewById(ViewIds.passwordField);
        makePrimaryDriverCheckBox = (CheckBox) dialogView.findViewById(ViewIds.makePrimaryDriver);

        IVtAccount account = getApp().findAccountByName(accountName);

        // While the background service account's last duty event is Driving, the make-primary
        // option is hidden whatever the arguments say.
        if (getApp().getBackgroundServiceAccount().getHosAlg().getLastHosDuty().getEventType() == EventType.Driving) {
            hideMakePrimaryDriver = true;
        }

        // && binds tighter than ||, so the checkbox hides for the background service account
        // itself or whenever the hide flag is set; a null account alone does not hide it.
        if (account != null && account.isBackgroundServiceAccount() || hideMakePrimaryDriver) {
            makePrimaryDriverCheckBox.setVisibility(View.GONE);
        }

        CheckBox showPassword = (CheckBox) dialogView.findViewById(ViewIds.showPassword);
        showPassword.setOnCheckedChangeListener(this);

        TextView td = (TextView) dialogView.findViewById(ViewIds.passwordFieldLabel);
        td.setText(String.format(getString(ResourceIds.sda_enter_password_label), accountName));

        // Button listeners are null here; DialogShowListener installs handlers on show, so OK does
        // not close the dialog by itself.
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle(ResourceIds.sda_title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null).create();

        dlg.setOnShowListener(new DialogShowListener(this, dlg));
        return dlg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each listener is taken from the activity only if the activity implements that interface.
        if (activity instanceof AccountRemovedListener) {
            this.activityListener = (AccountRemovedListener) activity;
        }

        if (activity instanceof SwitchDriverListener) {
            this.listener = (SwitchDriverListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activityListener = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == ViewIds.showPassword) {
            // Switches between plain and masked text, and setSelection then puts the cursor after
            // the last character.
            passwordField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordField.setSelection(passwordField.length());
        }
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, the dismiss message would close the dialog when its view is
        // destroyed on a configuration change; clearing it keeps the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Returns true only when the entered text equals the account's stored password; a missing
     * account gives false after it is cleaned up.
     */
    final boolean validatePassword() {
        boolean passwordValidated;
        Account account = AccountUtils.findAccount(getAppContext(), accountName);

        if (account == null) {

            // The account is removed from the app before any listener is notified, so listeners
            // see it already gone.
            getApp().removeAccount(accountName);

            if (this.activityListener != null) {
                this.activityListener.onAccountRemoved(accountName);
            }

            // The target fragment is told as well when it implements the interface, so an activity
            // and a fragment can both react.
            if (this.getTargetFragment() instanceof AccountRemovedListener) {
                ((AccountRemovedListener) this.getTargetFragment()).onAccountRemoved(accountName);
            }

            dismiss();
            String toastText = String.format(getString(ResourceIds.sda_account_not_found), accountName);
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
            passwordValidated = false;
        } else {
            String enteredPassword = passwordField.getText().toString();
            // Plain string equality against the stored password, so letter case and whitespace
            // count.
            String accountsPassword = AccountUtils.getPassword2(getAppContext(), account);
            passwordValidated = enteredPassword.equals(accountsPassword);
        }

        return passwordValidated;
    }
}

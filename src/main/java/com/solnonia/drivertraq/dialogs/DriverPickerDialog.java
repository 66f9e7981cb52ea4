/*
 * Shows the app's accounts as a single-choice list sorted by name, with the primary driver
 * pre-checked. Picking a row goes to DriverPickerItemListener, which opens a SwitchDriverDialog
 * that targets this fragment. When that dialog reports confirmation through
 * onSwitchDriverConfirmed, the app switches account. onCreateDialog fills accounts and
 * accountAdapter in the same order, so one list position indexes both.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.model.VtAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriverPickerDialog extends BaseDrivertraqDialog implements SwitchDriverListener, AccountRemovedListener {

    ArrayAdapter<String> accountAdapter;
    private List<IVtAccount> accounts;
    private DialogInterface.OnClickListener cancelListener = new DriverPickerCancelListener(this);

    public static DriverPickerDialog newInstance() {
        return newInstance(false);
    }

    public static DriverPickerDialog newInstance(boolean hideMakePrimaryDriver) {
        Bundle bdl = new Bundle();
        bdl.putBoolean("HIDE_MAKE_PRIMARY_DRIVER", hideMakePrimaryDriver);
        DriverPickerDialog dlg = new DriverPickerDialog();
        dlg.setArguments(bdl);

        return dlg;
    }

    private DialogInterface.OnClickListener driverPickListener = new DriverPickerItemListener(this);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Copies the app's account collection into a new list, so the sort below reorders only
        // this dialog's list.
        accounts = new ArrayList<IVtAccount>(getApp().getAccounts());
        Collections.sort(accounts, VtAccount.ACCOUNT_NAME_COMPARATOR);

        accountAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

        for (IVtAccount user : accounts) {
            // Adds one name per account in sorted order, which keeps adapter position i aligned
            // with accounts.get(i).
            accountAdapter.addAll(user.getAccountName());
        }

        int primaryIndex = findPrimaryIndex();

        final Dialog d = new AlertDialog.Builder(getActivity()).setTitle("Choose Driver")
        		.setSingleChoiceItems(accountAdapter, primaryIndex, driverPickListener)
        		.setNegativeButton(android.R.string.cancel, cancelListener)
        		.create();
        return d;
    }

    /**
     * Returns the position of the first account flagged primary, or -1 when there is none; passing
     * -1 to setSingleChoiceItems leaves no row checked.
     */
    final int findPrimaryIndex() {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).isPrimary()) return i;
        }
        return -1;
    }

    @Override
    public void onAccountRemoved(String accountName) {
        dismiss();
    }

    @Override
    public void onSwitchDriverConfirmed(String driverName, SwitchDriverDialog dialog, boolean isTeamDriver) {
        //perform backend work
        getApp().switchAccount(driverName, isTeamDriver);
    }
}

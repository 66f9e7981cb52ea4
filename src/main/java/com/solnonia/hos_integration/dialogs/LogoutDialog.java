/*
 * Shows the inherited logout dialog for one account and hides its close-app checkbox. Dismissing
 * the dialog finishes the host activity, so the logout screen is the host's only content.
 */
package com.solnonia.hos_integration.dialogs;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;

public class LogoutDialog extends LogoutDialogFragment {

    /**
     * The account goes in as a Parcelable under "account", and "isHidden" is set to false.
     */
    public static LogoutDialog newInstance(Account account) {
        Bundle args = new Bundle();
        args.putBoolean("isHidden", false);
        args.putParcelable("account", account);
        LogoutDialog fragment = new LogoutDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        // The dialog's views exist only once the parent has created and started the dialog. That
        // is why the checkbox lookup happens here and not in the factory.
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog() can be null, for example when the fragment is not being shown as a dialog.
        // The lookup is then skipped.
        if (null != dialog) {
            View decorView = dialog.getWindow().getDecorView();
            CheckBox closeAppCb = (CheckBox) decorView.findViewById(ViewIds.cb_logout_close_app);
            // A layout without this checkbox returns null, so nothing is hidden in that case.
            if (closeAppCb != null)
                closeAppCb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The parent's dismiss logic runs before the host activity is finished.
        super.onDismiss(dialog);

        Activity activity = getActivity();
        if (activity != null)
            activity.finish();
    }
}

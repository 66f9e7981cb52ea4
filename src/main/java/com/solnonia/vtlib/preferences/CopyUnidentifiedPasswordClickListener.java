/*
 * Preference click handler that looks up the unidentified-driver account, reads its password
 * through AccountUtils, puts it on the system clipboard as plain text and shows a toast.
 */
package com.solnonia.vtlib.preferences;

import android.accounts.Account;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.preference.Preference;
import android.widget.Toast;

import com.solnonia.vtlib.authentication.AccountUtils;

class CopyUnidentifiedPasswordClickListener implements Preference.OnPreferenceClickListener {
    final DebuggingPreferenceFragment fragment;

    CopyUnidentifiedPasswordClickListener(DebuggingPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Account account = AccountUtils.findUnidentifiedDriverAccount(fragment.context);
        String password = AccountUtils.getPassword2(fragment.context, account);
        ClipboardManager clipboard = (ClipboardManager) fragment.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is only the clip's label; the clipboard content is the password
        // itself.
        ClipData clipData = ClipData.newPlainText("UnidentifiedDriverPassword", password);
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(fragment.context, "Password was copied to the clipboard", Toast.LENGTH_LONG).show();
        // Returning true marks the click as handled, so no further handling runs for this
        // preference.
        return true;
    }
}

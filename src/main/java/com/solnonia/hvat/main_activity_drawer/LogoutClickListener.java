/*
 * Handles a tap on a row's logout icon by passing that row's account to the adapter's context.
 * This happens only when the context implements AccountLogoutListener; otherwise the tap does
 * nothing.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.view.View;

import com.solnonia.hoslib.model.IVtAccount;

class LogoutClickListener implements View.OnClickListener {

    final AccountListAdapter adapter;
    final IVtAccount account;

    LogoutClickListener(AccountListAdapter adapter, IVtAccount account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (adapter.getContext() instanceof AccountLogoutListener) {
            AccountLogoutListener logoutListener = ((AccountLogoutListener) adapter.getContext());
            logoutListener.logoutAccount(account);
        }
    }
}

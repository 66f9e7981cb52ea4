/*
 * Feeds the drawer's account list: each row shows one account's name and a logout icon that logs
 * out that account.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hvat.adapter.FilterableListAdapter;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

import java.util.List;

public class AccountListAdapter extends FilterableListAdapter<IVtAccount> {

    public AccountListAdapter(Context context, List<IVtAccount> accounts) {
        super(context, -1, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused by the list.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(LayoutIds.account_list_item, parent, false);
        }

        IVtAccount account = getItem(position);
        TextView nameText = ((TextView) convertView.findViewById(ViewIds.account_name));
        nameText.setText(account.getAccountName());
        // A fresh listener is set on each bind, so a reused row logs out the account it now shows,
        // not the one it was built for.
        convertView.findViewById(ViewIds.logout_ic).setOnClickListener(new LogoutClickListener(this, account));
        return convertView;
    }

}

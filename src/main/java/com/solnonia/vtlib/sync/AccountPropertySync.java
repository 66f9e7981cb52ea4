/*
 * Syncs account properties with no date limit. The start time is the Unix epoch, so a full sync
 * requests every property, and server properties are matched to local ones by name instead of by
 * server id.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.AccountPropertyTable;
import com.solnonia.vtlib.provider.dao.AccountPropertyProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class AccountPropertySync extends ContentSync<AccountProperty> {

    AccountPropertyProvider accountPropertyDao;

    public AccountPropertySync(Context context) {
        super(context, SyncObjectType.ACCOUNT_PROPERTY, new com.solnonia.vtlib.api.AccountPropertySync(context), AccountPropertyTable.contentUri, new AccountPropertyProvider(context));
        // This is a second provider instance, used only for the name lookup in findMatchingModel.
        accountPropertyDao = new AccountPropertyProvider(context);
    }

    @Override
    protected DateTime getSyncStartTime(Account account) {
        return new DateTime(0L);
    }

    @Override
    protected AccountProperty findMatchingModel(AccountProperty serverModel) {
        return accountPropertyDao.findByName(serverModel.getName());
    }


}

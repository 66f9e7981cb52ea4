/*
 * Syncs user records with the user api, table uri and dao. Everything is left to ContentSync
 * except the start time, which is fixed at epoch zero.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.api.UserApi;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.provider.UserTable;
import com.solnonia.vtlib.provider.dao.UserDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequest;

import org.joda.time.DateTime;

public class UserSync extends ContentSync<User> {
    public UserSync(Context context) {
        super(context, SyncObjectType.USER, new UserApi(context), UserTable.contentUri, new UserDao(context));
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    public void sync(Account account, SyncRequest syncRequest) {
        // Only delegates, so the behaviour is exactly that of ContentSync.sync.
        super.sync(account, syncRequest);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected DateTime getSyncStartTime(Account account) {
        // Epoch zero, so every request covers all user records.
        return new DateTime(0L);
    }
}

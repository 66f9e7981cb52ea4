/*
 * Synchronizes user preference records through ContentSync, handing it the preference api, table
 * uri and dao. When applying server models, it keeps only preferences owned by the account's user.
 * Unknown ones are inserted, and known ones are updated only when the server copy changed later;
 * the resulting operations are written in batches. After changes are applied, the session manager
 * is also told about them. Every sync starts from epoch zero.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;

import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.api.UserPreferenceApi;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.provider.UserPreferenceTable;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class UserPreferenceSync extends ContentSync<IUserPreference> {
    public UserPreferenceSync(Context context) {
        super(context, SyncObjectType.USER_PREFERENCE, new UserPreferenceApi(context), UserPreferenceTable.contentUri, new UserPreferenceDao(context));
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected void applyCreatedModels(Account account, List<IUserPreference> modelsFromServer, ModelChanges.Builder<IUserPreference> changes) {
        // Presized for the worst case of one operation per server model.
        ArrayList<ContentProviderOperation> updateOps = new ArrayList<>(modelsFromServer.size());
        long currentUserId = AccountUtils.getUserId(getContext(), account);
        for (IUserPreference pref : modelsFromServer) {
            // Preferences for any other user id are skipped entirely and never recorded in
            // changes.
            if (currentUserId == pref.getUserId()) {
                IUserPreference found = findMatchingModel(pref);
                if (found == null) {
                    addCreateOperation(account, updateOps, pref);
                    changes.create(pref);
                } else if (pref.getLastChangedDate().isAfter(found.getLastChangedDate())) {
                    addUpdateOperation(account, updateOps, found, pref);
                    changes.update(pref);
                }
                // The list is flushed once it exceeds the batch size (with a size of 100, at the
                // 101st operation) and then cleared, so no operation is applied twice.
                if (updateOps.size() > getBatchSize()) {
                    VtUtils.applyBatch(getResolver(), updateOps);
                    updateOps.clear();
                }
            }
        }
        // Applies whatever is left after the last flush, which may be an empty list.
        VtUtils.applyBatch(getResolver(), updateOps);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected void onChangesReady(Account account, ModelChanges<IUserPreference> changes) {
        // Base handling runs first, so the session manager is notified only after it completes.
        super.onChangesReady(account, changes);
        AccountSessionManager.getInstance(getContext()).onPreferencesUpdated(changes);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected DateTime getSyncStartTime(Account account) {
        // Epoch millisecond 0, so each sync asks for preferences changed at any time rather than
        // since the last run.
        return new DateTime(0L);
    }
}

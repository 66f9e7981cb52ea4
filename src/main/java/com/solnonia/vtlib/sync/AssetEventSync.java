/*
 * Syncs asset events through the shared content-provider flow, except that server-reported
 * deletions are ignored, so no local event is removed by them.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.model.impl.AssetEvent;
import com.solnonia.vtlib.provider.AssetEventTable;
import com.solnonia.vtlib.provider.dao.AssetEventProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import java.util.List;

public class AssetEventSync extends ContentSync<AssetEvent> {

    public AssetEventSync(Context context) {
        super(context, SyncObjectType.ASSET_EVENT, new com.solnonia.vtlib.api.AssetEventSync(context), AssetEventTable.contentUri, new AssetEventProvider(context));
    }

    /**
     * applyDeletions still saves the DELETE metric after this call returns, so the same deletions
     * are not requested again.
     */
    @Override
    protected void applyServerDeletes(Account account, List<AssetEvent> fetched, ModelChanges.Builder<AssetEvent> changes) {
        // NOP
    }

}

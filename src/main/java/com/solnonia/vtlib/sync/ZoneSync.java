/*
 * Syncs zones through ContentSync with the zone api, table uri and adapter, always starting from
 * epoch zero.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.api.ZoneApi;
import com.solnonia.vtlib.model.impl.Zone;
import com.solnonia.vtlib.provider.ZoneTable;
import com.solnonia.vtlib.provider.dao.ZoneAdapter;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class ZoneSync extends ContentSync<Zone> {
    public ZoneSync(Context context) {
        super(context, SyncObjectType.ZONE, new ZoneApi(context), ZoneTable.contentUri, new ZoneAdapter(context));
        // Enables the WORK_ORDER sync type in addition to the ZONE type given to the base
        // constructor.
        enableSyncType(SyncObjectType.WORK_ORDER);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected DateTime getSyncStartTime(Account account) {
        return new DateTime(0L);
    }
}

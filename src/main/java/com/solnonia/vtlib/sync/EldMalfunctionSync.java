/*
 * Syncs malfunction records through ContentSync with their API client, content URI and provider,
 * limited to a window of recent days.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.EldMalfunctionTable;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class EldMalfunctionSync extends ContentSync<EldMalfunction> {
    public EldMalfunctionSync(Context context) {
        super(context, SyncObjectType.ELD_MALFUNCTION, new com.solnonia.vtlib.api.EldMalfunctionApi(context),
                EldMalfunctionTable.contentUri, new EldMalfunctionProvider(context));
    }

    /**
     * With a retention of 30 days, a run at 15:00 on any day asks for data from midnight thirty
     * days earlier.
     */
    @Override protected DateTime getSyncStartTime(Account account) {
        int daysToRetain = getContext().getResources().getInteger(IntegerRes.driver_daily_data_retention_days);
        return DateTime.now().withTimeAtStartOfDay().minusDays(daysToRetain);
    }
}

/*
 * Syncs driver daily documents through the shared ContentSync flow. It supplies the API client,
 * content URI and DAO, and limits the sync window to recent days.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.DriverDailyDocumentTable;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class DriverDailyDocumentSync extends ContentSync<DriverDailyDocument> {
    public DriverDailyDocumentSync(Context context) {
        super(context, SyncObjectType.DRIVER_DAILY_DOCUMENT, new com.solnonia.vtlib.api.DriverDailyDocumentSync(context),
                DriverDailyDocumentTable.contentUri, new DriverDailyDocumentDao(context));
    }

    /**
     * Counts back from local midnight. With a retention of 7, a run at any hour today starts at
     * 00:00 seven days earlier.
     */
    @Override protected DateTime getSyncStartTime(Account account) {
        int daysToRetain = getContext().getResources().getInteger(IntegerRes.driver_daily_data_retention_days);
        return DateTime.now().withTimeAtStartOfDay().minusDays(daysToRetain);
    }
}

/*
 * Syncs inspections through ContentSync with the inspection API, content URI and provider, limited
 * to a window of recent days.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.provider.InspectionTable;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class InspectionSync extends ContentSync<Inspection> {
    public InspectionSync(Context context) {
        super(context, SyncObjectType.INSPECTION, new com.solnonia.vtlib.api.InspectionApi(context),
                InspectionTable.inspectionUri, new InspectionProvider(context));
    }

    /**
     * Same retention window as driver dailies. With 10 days, a run at 08:30 starts at 00:00 ten
     * days earlier, so part of today's date is never cut off.
     */
    @Override protected DateTime getSyncStartTime(Account account) {
        int daysToRetain = getContext().getResources().getInteger(IntegerRes.driver_daily_data_retention_days);
        return DateTime.now().withTimeAtStartOfDay().minusDays(daysToRetain);
    }
}

/*
 * Syncs driver calculation records through the shared content-provider flow. The sync window comes
 * from an integer resource and is also sent as an extra fromDate parameter. Server records are
 * matched first by server id, then by driver history id.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.provider.DriverCalcTable;
import com.solnonia.vtlib.provider.dao.DriverCalcDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.Map;

import org.joda.time.DateTime;

public class DriverCalcSync extends ContentSync<IDriverCalc> {

    public DriverCalcSync(Context context) {
        super(context, SyncObjectType.DRIVER_CALC, new com.solnonia.vtlib.api.DriverCalcSync(context), DriverCalcTable.contentUri, new DriverCalcDao(context));
    }

    @Override
    protected DateTime getSyncStartTime(Account account) {
        int numDays = getContext().getResources().getInteger(IntegerRes.driver_daily_data_retention_days);
        DateTime startOfToday = DateTime.now().withTimeAtStartOfDay();
        // For example, a resource value of 14 gives midnight 14 days before today, whatever the
        // user's own retention preference is.
        return startOfToday.minusDays(numDays);
    }

    @Override
    protected void addSyncParams(Account account, Map<String, String> fetchParams, SyncRequestType requestType) {
        DateTime startTime = getSyncStartTime(account);

        String key = "fromDate";
        // fromDate is added before the base parameters and is sent for both incremental and full
        // syncs.
        fetchParams.put(key, DateTimeParser.zuluDateTimeMillisParser.print(startTime));

        super.addSyncParams(account, fetchParams, requestType);
    }

    @Override
    protected IDriverCalc findMatchingModel(IDriverCalc serverModel) {
        IDriverCalc matchByServerId = queryByServerId(serverModel.getServerId());
        // The driver history fallback lets a local record that has no server id yet be matched
        // rather than inserted a second time.
        return (matchByServerId != null) ? matchByServerId : ((DriverCalcDao) getDataAccess()).findByDriverHistoryId(serverModel.getDriverHistoryId());
    }
}

/*
 * Syncs driver history through the base JSON endpoint, and replaces the default fetch with a light
 * listing of ids and last-changed dates.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.parser.DriverHistoryJsonParser;
import com.solnonia.vtlib.network.ApiRequests;

import java.util.List;
import java.util.Map;

public class DriverHistorySync extends ModelSync<IDriverHistory> {

    public DriverHistorySync(Context context) {
        super(context, context.getString(ResourceIds.api_driver_history), new DriverHistoryJsonParser(context));
    }

    /**
     * Same request as fetch, but the parser keeps only each record's id and last-changed date.
     */
    @Override
    public List<IDriverHistory> fetchDefault(Account account, Map<String, String> requestParams) {
        String json = ApiRequests.getResource(getContext(), account, getEndpoint(), requestParams);
        return getParser().parseIdLastChangedDateOnly(json, account);
    }

}

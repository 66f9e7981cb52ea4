/*
 * Reads a seven-day window of alert events from a CSV query instead of the JSON or XML model
 * endpoints. fetch works out the window from the user's data-date preferences, fills the dates
 * into a query template, sends it, checks the header row and maps each later row to an AssetEvent.
 * Pushing is a no-op, so these events only flow from server to device.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.AssetEvent;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class AssetEventSync extends ModelSync<AssetEvent> {

    public AssetEventSync(Context context) {
        // No parser is given because fetch parses the CSV itself.
        super(context, context.getString(ResourceIds.api_query), null);
    }

    @Override
    public List<AssetEvent> fetch(Account account, Map<String, String> requestParams) {

        // The user id selects which user's data-date preferences apply.
        long userId = AccountUtils.getUserId(getContext(), account);
        DateTime endDate;
        // endDate is always the midnight after the chosen day, so that day is included; for day D
        // the window runs from midnight of D-6 up to midnight of D+1.
        if (UserPreferenceUtils.isDataUseCurrentDay(getContext(), userId)) {
            endDate = DateTime.now().withTimeAtStartOfDay().plusDays(1);
        } else {
            endDate = UserPreferenceUtils.getDataDate(getContext(), userId).withTimeAtStartOfDay().plusDays(1);
        }

        // Seven days back from the exclusive end gives seven whole days, the chosen day being the
        // last of them.
        DateTime startDate = endDate.minusDays(7);

        String query = getContext().getString(ResourceIds.query_alerts);
        // Both placeholders get only the calendar date, e.g. a start of midnight on some day
        // prints as just yyyy-MM-dd with no time part.
        org.joda.time.format.DateTimeFormatter fmt = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");

        query = query.replace("{startDate}", fmt.print(startDate));
        query = query.replace("{endDate}", fmt.print(endDate));

        String csv;
        String[] rows;
        List<AssetEvent> events = new ArrayList<AssetEvent>();

        // Any failure in the request or reading the CSV gives an empty list rather than an
        // exception.
        try {
            csv = ApiRequests.queryCsv(getContext(), account, query);
            rows = csv.split("\n");
        } catch (Exception e) {
            return events;
        }

        // Without the expected header the whole response is dropped, and empty is returned.
        if (!hasValidHeader(rows)) {
            return events;
        }

        // start with row 1 (0 is the header)
        for (int i = 1; i < rows.length; i++) {

            // Columns are taken by fixed position, 0 to 12; columns 3 and 9 are not read.
            String[] columns = rows[i].split(",");
            long id = Long.parseLong(columns[0]);
            String eventType = columns[1];
            String eventName = columns[2];
            String wkt = columns[4];
            DateTime eventDate = DateTimeParser.parse(columns[5]);
            long assetId = Long.parseLong(columns[6]);
            String assetName = columns[7];
            long deviceId = Long.parseLong(columns[8]);
            long zoneId = Long.parseLong(columns[10]);
            String zoneName = columns[11];
            String zoneDir = columns[12];

            AssetEvent assetEvent = new AssetEvent();
            assetEvent.setServerId(id);
            assetEvent.setType(eventType);
            assetEvent.setName(eventName);
            assetEvent.setWkt(wkt);
            assetEvent.setDate(eventDate);
            assetEvent.setAssetId(assetId);
            assetEvent.setAssetName(assetName);
            assetEvent.setDeviceId(deviceId);
            assetEvent.setZoneId(zoneId);
            assetEvent.setZoneName(zoneName);
            assetEvent.setZoneDir(zoneDir);
            events.add(assetEvent);
        }

        return events;
    }

    /**
     * Events are read-only here: nothing is sent and an empty list is returned.
     */
    @Override
    public List<AssetEvent> push(Account account, List<AssetEvent> models, Map<String, String> requestParams) {
        return Collections.emptyList();
    }

    @Override
    public List<AssetEvent> pushAll(Account account, List<AssetEvent> models) {
        return Collections.emptyList();
    }

    /**
     * Accepts the CSV only if the first row has at least 13 comma-separated fields and begins with
     * id, type, name; the names of the other header fields are not checked.
     */
    private boolean hasValidHeader(String[] rows) {
        if (rows.length <= 0 || TextUtils.isEmpty(rows[0])) {
            return false;
        }
        // header
        String[] columns = rows[0].split(",");
        if (columns.length < 13 ||
                !columns[0].equals("id") ||
                !columns[1].equals("type") ||
                !columns[2].equals("name")) {
            return false;
        }

        return true;
    }

}

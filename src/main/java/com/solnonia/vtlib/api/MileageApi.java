package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.Mileage;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class MileageApi extends ModelSync<Mileage> {

	public MileageApi(Context context) {
		// No parser is given: fetch parses the CSV itself and push returns nothing.
		super(context, context.getString(ResourceIds.api_query), null);
	}

	/**
	 * Runs the mileage query and parses its CSV result.
	 *
	 * @param account  its name fills the email placeholder of the query
	 * @param extraParams not used
	 * @return Mileage data objects parsed from the server
	 */
	@Override
	public List<Mileage> fetch(Account account, Map<String, String> extraParams) {

		// Every "{email}" in the query_mileage template is replaced with the account name. The
		// api_query endpoint passed to super is not used here.
		String email = account.name;

		String endpoint = getContext().getString(ResourceIds.query_mileage);
		endpoint = endpoint.replace("{email}", email);

		List<Mileage> mileage = new ArrayList<Mileage>();
		String[] lines;

		try {
			lines = ApiRequests.queryCsv(getContext(), account, endpoint).split("\n");
		} catch (Exception e) { // just catch all for any type of failure and move on
			return mileage;
		}

		// Without the expected header, the whole response is ignored and the list stays empty.
		// Each data row needs at least five comma-separated fields: id, start, end, meters, tag.
		if (hasValidHeader(lines)) {
			// start at line index 1 to skip header row
			for (int i = 1; i < lines.length; i++) {
				String[] fields = lines[i].split(",", -1);
				long serverId = Long.parseLong(fields[0]);
				DateTime start = DateTimeParser.parse(fields[1]);
				DateTime end = DateTimeParser.parse(fields[2]);
				double meters = Double.parseDouble(fields[3]);
				String tag = fields[4];

				Mileage m = new Mileage();
				m.setServerId(serverId);
				m.setMeters(meters).
						setStartTime(start).
						setStopTime(end).
						setTag(tag);
				// The CSV has no change time: the trip's end stands for it, so a trip recorded here
				// (stored with none) takes the server's distance at the next sync.
				m.setLastChangedDate(end);
				mileage.add(m);
			}
		}

		return mileage;
	}

	@Override
	public List<Mileage> push(Account account, List<Mileage> model, Map<String, String> params) {
		return Collections.emptyList();		//pushing is not implemented for mileage
	}

	/**
	 * The first five columns must be exactly id, start_time, end_time, distance, tag, in that
	 * order. Extra columns are allowed. An empty response splits into one empty line and fails
	 * here.
	 */
	private boolean hasValidHeader(String[] lines) {
		boolean validHeader = false;

		if (lines.length > 0 && !TextUtils.isEmpty(lines[0])) {
			String[] headerFields = lines[0].split(",");
			if (headerFields.length >= 5) {
				if (headerFields[0].equals("id") &&
						headerFields[1].equals("start_time") &&
						headerFields[2].equals("end_time") &&
						headerFields[3].equals("distance") &&
						headerFields[4].equals("tag")
						) {
					validHeader = true;
				}
			}
		}
		return validHeader;
	}
}

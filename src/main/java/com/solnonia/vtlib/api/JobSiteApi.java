/*
 * Wires ModelSync for JobSite objects to the jobsites endpoint with an XML parser. The default
 * fetch is overridden so that only the id and last-changed date of each jobsite are parsed.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.parser.JobSiteXmlParser;
import com.solnonia.vtlib.network.ApiRequests;

import java.util.List;
import java.util.Map;

public class JobSiteApi extends ModelSync<JobSite> {

	public JobSiteApi(Context context) {
		super(context, context.getString(ResourceIds.api_jobsites), new JobSiteXmlParser());
	}

	/** Fetches the jobsite summaries, parsing only their id and lastChanged data.
	 */
	@Override
	public List<JobSite> fetchDefault(Account account, Map<String, String> params) {
		// The params go straight into the GET request against the endpoint given to the
		// constructor.
		String response = ApiRequests.getResource(getContext(), account, getEndpoint(), params);
		return getParser().parseIdLastChangedDateOnly(response, account);
	}
}

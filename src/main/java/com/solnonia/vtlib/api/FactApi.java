package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.model.parser.FactXmlParser;
import com.solnonia.vtlib.network.ApiRequests;

import java.util.ArrayList;
import java.util.List;

/*
 Facts are posted one at a time and then marked as clean; the server
 response is not parsed back into the pushed objects.
 */
public class FactApi extends ModelSync<Fact> {

	public FactApi(Context context) {
		super(context, context.getString(ResourceIds.api_asset_with_facts), new FactXmlParser());
	}

	/**
	 * The post's return value is ignored. Every fact is set to NONE and returned in input order.
	 * Empty input gives an empty list.
	 */
	@Override
	public List<Fact> pushAll(Account account, List<Fact> facts) {
		List<Fact> syncedFacts = new ArrayList<Fact>();
		for (Fact fact : facts) {
			postFact(account, fact.getMessageString());
			fact.setRestState(RestState.NONE);
			syncedFacts.add(fact);
		}
		return syncedFacts;
	}

	private void postFact(Account account, String factString) {
		// Posts to api_facts, not to the api_asset_with_facts endpoint given to the superclass.
		ApiRequests.postXml(getContext(), account, getContext().getString(ResourceIds.api_facts), factString);
	}
}

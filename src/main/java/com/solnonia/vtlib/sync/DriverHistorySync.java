/*
 * Syncs driver history records, adding an event-time lower bound and a row cap to the request.
 * Each incoming record is inserted, or it overwrites a matched duplicate when it is newer. Before
 * an insert, a local unsent copy with the same uuid is closed out. Writes go out in batches.
 * Before the engine sees the changes, created records without a local id get one by server id.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.provider.DriverHistoryTable;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class DriverHistorySync extends ContentSync<IDriverHistory> {

	private IHosEngine engine;

	public DriverHistorySync(Context context, IHosEngine engine) {
		super(context, SyncObjectType.DRIVER_HISTORY, new com.solnonia.vtlib.api.DriverHistorySync(context),
				DriverHistoryTable.driverHistoryUri, new DriverHistoryProvider(context));

		enableSyncType(SyncObjectType.DRIVER_CALC);
		enableSyncType(SyncObjectType.VBUS_DATA);
		this.engine = engine;
	}

	@Override protected DateTime getSyncStartTime(Account account) {
		int daysToRetain = getContext().getResources().getInteger(IntegerRes.driver_daily_data_retention_days);
		return DateTime.now().withTimeAtStartOfDay().minusDays(daysToRetain);
	}

	@Override protected void addSyncParams(Account account, Map<String, String> params, SyncRequestType requestType) {
		// The lower bound is the same midnight-based retention start, printed as a Zulu timestamp
		// with milliseconds. The 10000 cap is sent as a string.
		DateTime startTime = getSyncStartTime(account);
		String formatted = DateTimeParser.zuluDateTimeMillisParser.print(startTime);

		params.put("from-event-time", formatted);
		params.put("limit", "10000");

		super.addSyncParams(account, params, requestType);
	}

	@Override protected void applyCreatedModels(Account account, List<IDriverHistory> models, ModelChanges.Builder<IDriverHistory> changes) {
		final ArrayList<ContentProviderOperation> ops = new ArrayList<>(models.size());

		for (IDriverHistory model : models) {
			IDriverHistory foundDup = findMatchingModel(model);

			if (foundDup == null) {
				IDriverHistory existing = ((DriverHistoryProvider) getDataAccess()).findByUuid(model.getUserId(), model.getUuid());

				// The close-out applies only when the local copy has never reached the server
				// (server id 0) and the incoming record is itself open (no valid end time).
				if (existing != null && existing.getServerId() == 0 && model.getValidEndTime() == null) {
					// A locally created record with the same uuid is closed out before the server copy is inserted.
					existing.setValidEndTime(DateTime.now());
					// The local row is passed as both old and new model, so its own values,
					// including the new end time, are written back.
					addUpdateOperation(account, ops, existing, existing);
					changes.update(existing);
				}

				addCreateOperation(account, ops, model);
				changes.create(model);
			} else {
				// A duplicate is overwritten only when the server copy changed strictly later.
				// Equal or older timestamps leave the local row alone and record no change.
				if (model.getLastChangedDate().isAfter(foundDup.getLastChangedDate())) {
					addUpdateOperation(account, ops, foundDup, model);
					changes.update(model);
				}
			}

			if (ops.size() > getBatchSize()) {
				VtUtils.applyBatch(getResolver(), ops);
				ops.clear();
			}
		}

		VtUtils.applyBatch(getResolver(), ops);
	}

	@Override protected void onChangesReady(Account account, ModelChanges<IDriverHistory> changes) {
		for (IDriverHistory incoming : changes.getCreateList()) {
			// Created records still at id 0 take the local id stored for their server id, so the
			// engine sees ids matching the database.
			if (incoming.getId() == 0) {
				Long existingId = queryLocalIdByServerId(incoming.getServerId());

				if (existingId != null) {
					incoming.setId(existingId);
				}
			}
		}

		if (engine != null) {
			engine.applyDriverHistoryChanges(changes);
		}
	}
}

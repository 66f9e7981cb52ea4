/*
 * Pulls facts directly instead of using the parent's fetch, and writes them locally in batches.
 * Each request covers one calendar day for the account's asset and resumes from a stored anchor.
 * The anchor is refreshed from the highest server id in the fact table after each fetch. Touched
 * assets get a newer last report and last fact when one arrived. Once the sync finishes, facts
 * older than a day are purged.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.api.FactApi;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.provider.FactTable;
import com.solnonia.vtlib.provider.dao.FactDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.DateTimeParser;
import com.solnonia.vtlib.util.SerializationUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class FactSync extends ContentSync<Fact> {
	private static final String TAG = FactSync.class.getSimpleName();

	private FactApi factReader;
	private SharedPreferences anchorPrefs;
	private FactDao factDb;
	private int maxFactsPerRequest;

	public FactSync(Context context) {
		// A separate FactApi and FactDao are kept beside the ones handed to the parent and are
		// used directly by the overridden fetch.
		super(context, SyncObjectType.FACT, new FactApi(context), FactTable.factUri, new FactDao(context));
		factReader = new FactApi(context);
		anchorPrefs = context.getSharedPreferences("com.solnonia.vtlib.fact_db_pref", Context.MODE_PRIVATE);
		factDb = new FactDao(context);
		maxFactsPerRequest = context.getResources().getInteger(IntegerRes.max_facts_per_request);
	}

	@Override protected List<Fact> fetchChanges(Account account, SyncRequestType syncRequestType, ModelChanges.Builder<Fact> changes) {
		Map<String, String> params = new HashMap<>();
		addSyncParams(account, params, syncRequestType);

		List<Fact> facts = factReader.fetch(account, params);
		Log.d(TAG, "Total Facts " + facts.size());

		ArrayList<ContentProviderOperation> ops = new ArrayList<>(facts.size());
		Set<Long> assetIds = new HashSet<>();

		for (Fact fact : facts) {
			assetIds.add(fact.getAssetId());
			// A null id means no matching row, so the fact is inserted. A found value of 0 means
			// the matched row has no server id yet, so it is updated. Any other value leaves the
			// row untouched.
			Long localId = findLocalFact(fact);

			if (localId == null) {
				factDb.addInsertOperation(ops, fact);
                changes.create(fact);
			} else if (localId == 0) {
				factDb.addUpdateOperation(ops, fact);
				changes.update(fact);
			}

			if (ops.size() >= getBatchSize()) {
				VtUtils.applyBatch(getResolver(), ops);
				ops.clear();
			}
		}

		// The anchor is saved only after the last batch is applied, so it reflects every fact just
		// written.
		VtUtils.applyBatch(getResolver(), ops);
		saveAnchor();
		updateReports(assetIds);
		return facts;
	}

	@Override protected void afterSync(Account account, ModelChanges.Builder<Fact> mChanges) {
		// Anything older than 24 hours before now is deleted, counted from the current time rather
		// than from midnight.
		DateTime cutoffDate = DateTime.now().minusDays(1);
		factDb.deleteBefore(cutoffDate);
	}

	@Override protected void addSyncParams(Account account, Map<String, String> params, SyncRequestType syncRequestType) {
		DateTime end;
		long userId = AccountUtils.getUserId(getContext(), account);

		// The day queried is today, or the user's chosen data date when the preference says so.
		// Either way the window spans that day from 00:00:00 to 23:59:59.
		if (UserPreferenceUtils.isDataUseCurrentDay(getContext(), userId)) {
			end = DateTime.now();
		} else {
			end = UserPreferenceUtils.getDataDate(getContext(), userId);
		}

		AccountManager am = AccountManager.get(getContext());
		String assetId = am.getUserData(account, "ASSET_ID");

		params.put("published-min", DateTimeParser.zuluDateTimeParser.print(end.withTime(0, 0, 0, 0)));
		params.put("published-max", DateTimeParser.zuluDateTimeParser.print(end.withTime(23, 59, 59, 0)));
		params.put("format", "xml");
		params.put("assetIds", assetId);
		params.put("maxFacts", Integer.toString(maxFactsPerRequest));
		// A missing anchor is sent as 0.
		params.put("anchor", String.valueOf(anchorPrefs.getLong("com.solnonia.vtlib.FactDbSync.anchor", 0L)));

		super.addSyncParams(account, params, syncRequestType);
	}

	private Long findLocalFact(Fact fact) {
		// Matches by server id, or by asset name plus event time in millis, so a row whose server
		// id differs can still match. Only the first row's server id is read.
		String where = String.format("(%s = ?) or (%s = ? and %s = ?)", "server_id", "asset_name", "event_time");
		String[] whereArgs = {String.valueOf(fact.getServerId()), fact.getAccountName(), String.valueOf(fact.getEventTime().getMillis())};

		ContentResolver resolver = getResolver();
		Cursor c = resolver.query(FactTable.factUri, new String[]{"server_id"}, where, whereArgs, null);
		Long result = null;

		if (c != null) {
			if (c.moveToFirst()) {
				result = c.getLong(0);
			}
			c.close();
		}

		return result;
	}

	private void saveAnchor() {
		ContentResolver resolver = getResolver();
		// Sorting by server id descending with LIMIT 1 picks the largest stored id. With an empty
		// table no anchor is written and the previous one stays.
		Cursor c = resolver.query(FactTable.factUri, new String[]{"server_id"}, null, null, "server_id DESC LIMIT 1");
		long anchor = 0;

		if (c != null) {
			if (c.moveToFirst()) {
				c.moveToFirst();
				anchor = c.getLong(0);

				SharedPreferences.Editor e = anchorPrefs.edit();
				e.putLong("com.solnonia.vtlib.FactDbSync.anchor", anchor);
				e.apply();
			}
			c.close();
		}
	}

	private void updateReports(Set<Long> assetIds) {
		String where = "server_id = ?";

		for (Long assetId : assetIds) {
			String[] whereArgs = {assetId.toString()};

			ContentResolver resolver = getResolver();
			Cursor c = resolver.query(AssetTable.assetUri, new String[]{"last_report"}, where, whereArgs, null);
			if (c != null) {
				if (c.moveToFirst()) {
					long lastReport = c.getLong(0);
					Fact latestFact = factDb.getLatestForAsset(assetId.longValue());

					// The asset row changes only when the newest stored fact is strictly later
					// than its last_report millis. The update stores that time and the serialized
					// fact.
					if (latestFact != null && latestFact.getEventTime().isAfter(lastReport)) {
						ContentValues values = new ContentValues(2);
						values.put("last_report", Long.valueOf(latestFact.getEventTime().getMillis()));
						values.put("last_fact", SerializationUtils.serialize(latestFact));
						resolver.update(AssetTable.assetUri, values, where, whereArgs);
					}
				}
				c.close();
			}
		}
	}
}

/*
 * Syncs driver daily records through ContentSync. Server records are matched to local rows by user
 * and date rather than by id. Each finished set of changes goes to an optional engine. The
 * constructor also enables the document and history sync types.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class DriverDailySync extends ContentSync<IDriverDaily> {
	private IHosEngine engine;

	public DriverDailySync(Context context, IHosEngine engine) {
		super(context, SyncObjectType.DRIVER_DAILY, new com.solnonia.vtlib.api.DriverDailySync(context),
				DriverDailyTable.driverDailyUri, new DriverDailyDao(context));

		enableSyncType(SyncObjectType.DRIVER_DAILY_DOCUMENT);
		enableSyncType(SyncObjectType.DRIVER_HISTORY);
		this.engine = engine;
	}

	@Override
	protected DateTime getSyncStartTime(Account account) {
		int daysToRetain = getContext().getResources().getInteger(IntegerRes.driver_daily_data_retention_days);
		return DateTime.now().withTimeAtStartOfDay().minusDays(daysToRetain);
	}

	/**
	 * Matching on user id plus date, not on id, lets a server record pair with the local row for
	 * the same day whatever ids either carries.
	 */
	@Override protected IDriverDaily findMatchingModel(IDriverDaily model) {
		return ((DriverDailyDao) getDataAccess()).findByUserAndDate(model.getUserId(), model.getDate());
	}

	@Override protected void onChangesReady(Account account, ModelChanges<IDriverDaily> changes) {
		// When the engine is null, the changes are not forwarded anywhere.
		if (engine != null) {
			engine.applyDriverDailyChanges(changes);
		}
	}
}

/*
 * Records and edits a driver's hours-of-service history events for one account. Most writes follow
 * the same path: change the row through the history content provider, pass the change set to the
 * account's HOS engine so its in-memory list matches, then request an incremental history sync.
 * New events are linked to the user's latest stored event. They also get a checksum built with the
 * latest active power-on event at or before their time. Edits keep earlier versions: the old row
 * is marked inactive with a valid end time, and a new or updated row becomes the active one.
 */
package com.solnonia.vtlib.event;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.checksum.HistoryChecksum;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.DriverHos;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.provider.EldMalfunctionTable;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.HosHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class DriverHistoryEditor implements HistoryProcessor {

	private static final String TAG = DriverHistoryEditor.class.getSimpleName();
	
	/**
	 * Supplies both the user preferences and the HOS engine; the getters below read them from the
	 * account on every call.
	 */
	private IVtAccount account;
	private Context context;
	private DriverHistoryProvider historyProvider;
	
	public IUserPreferences getUserPrefs() {
		return account.getUserPrefs();
	}


	public IHosEngine getHosEngine() {
		return account.getHosEngine();
	}

	public DriverHistoryEditor(IVtAccount account) {
		this.account = account;
		this.context = VtApplication.getInstance();
		this.historyProvider = new DriverHistoryProvider(this.context);
	}	
	
	@Override
	public IDriverHistory process(IDriverHistory history) {
		
		// Only a stored row with a positive id becomes the transition source; with no earlier
		// event the link is left as it was.
		IDriverHistory latest = historyProvider.findLatestForUser(getUserPrefs().getUserId());
		
		if (latest != null && latest.getId() > 0)
			history.setTransitionFromId(latest.getId());
		
		IDriverHos powerOnAt = findPowerOnAt(history.getEventTime());
		// The checksum covers the event, the power-on event in effect at its time (null when none
		// is found) and the user's current personal conveyance setting.
		history.setDataCheck(new HistoryChecksum().computeChecksum(history, powerOnAt, getUserPrefs().isPersonalConveyance()));
		history.setRestState(RestState.DIRTY);
		
		Uri historyUri = historyProvider.insert2(history);
		// The new row id is the last path segment of the insert URI, e.g. a URI ending in /42
		// gives 42.
		long historyId = Long.parseLong(historyUri.getLastPathSegment());
		
		// The engine and sync are told only when the insert produced a positive id, but the
		// history object is returned either way.
		if (historyId > 0) {
			ModelChanges.Builder<IDriverHistory> changes = new ModelChanges.Builder<IDriverHistory>();
			changes.create(history);
			getHosEngine().applyDriverHistoryChanges(changes.build());
			
			SyncRequester.getInstance(context).requestDriverHistorySync(SyncRequestType.INCREMENTAL_SYNC, account);
		}
		
		return history;
	}
	
	/**
	 * Builds one batch with the update of the stored original at index 0 and the insert of the
	 * edited copy at index 1, so the result indexes below match that order. Returns the new
	 * version with its new id, or null when the batch fails.
	 */
	public IDriverHistory replaceHistory(IDriverHistory history) {
		
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		// Must run before the id is reset below, since the original is found by the id the edited
		// history still carries.
		IDriverHistory original = (IDriverHistory) historyProvider.findById(history.getId());
		// The same instant ends the original and begins the new version, so the two valid ranges
		// meet with no gap.
		DateTime now = DateTime.now();
		original.setValidEndTime(now);
		original.setRecordStatus(RecordStatus.InactiveChanged);
		original.setRestState(RestState.DIRTY);
		original.setDriverEdited(true);
		historyProvider.addUpdateOperation(operations, original);
		
		// Clearing the ids, server id and change date makes the insert create a fresh row rather
		// than overwrite the original.
		history.setId(0L);
		history.setLastChangedDate(new DateTime(0L));
		history.setRestState(RestState.DIRTY);
		history.setServerId(0L);
		history.setValidBeginTime(now);
		history.setValidEndTime(null);
		history.setDriverEdited(true);
		
		// Recomputed after the resets because the stored checksum belongs to the original row.
		IDriverHos powerOnAt = findPowerOnAt(history.getEventTime());
		history.setDataCheck(new HistoryChecksum().computeChecksum(history, powerOnAt, getUserPrefs().isPersonalConveyance()));
		historyProvider.addInsertOperation(operations, history);
		
		try {
			ContentResolver cr = context.getContentResolver();
			ContentProviderResult[] results = cr.applyBatch(AuthorityResolver.authority, operations);
			history.setId(Long.parseLong(results[1].uri.getLastPathSegment()));
			
			ModelChanges.Builder<IDriverHistory> changes = new ModelChanges.Builder<IDriverHistory>();
			// The original goes to the engine only when the update touched at least one row.
			if (results[1].uri != null) changes.create(history);
			if (results[0].count > 0) changes.update(original);
			getHosEngine().applyDriverHistoryChanges(changes.build());
			
			SyncRequester.getInstance(context).requestDriverHistorySync(SyncRequestType.INCREMENTAL_SYNC, account);
			// The edited copy keeps the original's UUID, so this removes malfunction rows linked
			// to that event and asset.
			deleteHistoryRows(history.getUuid(), history.getAssetId());
			
		} catch (RemoteException | OperationApplicationException e)  {
			Log.e(TAG, "DriverHistoryUpdate failed", e);
			// On failure neither the engine nor sync is touched.
			history = null; //returning null indicates failure
		}

		return history;
	}

	/**
	 * Marks the event inactive with an end time of now. Sync, the engine update and the daily
	 * cleanup run only if the provider reports an updated row.
	 */
	public void deactivateHistory(IDriverHistory history) {
		history.setDriverEdited(true);
		history.setValidEndTime(DateTime.now());
		history.setRecordStatus(RecordStatus.InactiveChanged);
		history.setRestState(RestState.DIRTY);
		
		if (historyProvider.update2(history) != 0) {
			SyncRequester.getInstance(context).requestDriverHistorySync(SyncRequestType.INCREMENTAL_SYNC, account);
			ModelChanges.Builder<IDriverHistory> changes = new ModelChanges.Builder<IDriverHistory>();
			changes.update(history);
			getHosEngine().applyDriverHistoryChanges(changes.build());
			
			IDriverDaily daily = getHosEngine().getHosAlg().getDaily(history);
			
			// Any off-duty deferral on the day holding this event is cleared and the daily saved;
			// with none set, nothing is written.
			if (daily.getCanOffDutyDeferral() != null) {
				daily.setCanOffDutyDeferral(null); // clear the off-duty deferral
				DriverDailyUtils.saveDriverDaily(account, daily);
			}
		}
	}

	/**
	 * Same steps as deactivateHistory, but the status becomes Active; the valid end time is still
	 * set to now.
	 */
	public void reactivateHistory(IDriverHistory history) {
		history.setDriverEdited(true);
		history.setValidEndTime(DateTime.now());
		history.setRecordStatus(RecordStatus.Active);
		history.setRestState(RestState.DIRTY);
		
		if (historyProvider.update2(history) != 0) {
			SyncRequester.getInstance(context).requestDriverHistorySync(SyncRequestType.INCREMENTAL_SYNC, account);
			ModelChanges.Builder<IDriverHistory> changes = new ModelChanges.Builder<IDriverHistory>();
			changes.update(history);
			getHosEngine().applyDriverHistoryChanges(changes.build());

			IDriverDaily daily = getHosEngine().getHosAlg().getDaily(history);
			
			if (daily.getCanOffDutyDeferral() != null) {
				daily.setCanOffDutyDeferral(null); // clear the off-duty deferral
				DriverDailyUtils.saveDriverDaily(account, daily);
			}			
		}
	}
	
	public void deleteHistoryById(long historyId) {
		// The event is looked up in the engine, not the provider, so an id the engine does not
		// hold does nothing.
		IDriverHistory history = getHosEngine().getHosAlg().getHistoryById(historyId);
		
		// A soft delete: the row is kept with a deletion time and its transition link cleared, and
		// is saved through an update.
		if (history != null) {
			DateTime now = DateTime.now();
			history.setDeletedAt(now);
			history.setDriverEdited(true);
			history.setValidEndTime(now);
			history.setRestState(RestState.DIRTY);
			history.setTransitionFromId(null);
			
			if (historyProvider.update2(history) > 0) {
				SyncRequester.getInstance(context).requestDriverHistorySync(SyncRequestType.INCREMENTAL_SYNC, account);
	
				ModelChanges.Builder<IDriverHistory> changes = new ModelChanges.Builder<IDriverHistory>();
				changes.update(history);
				getHosEngine().applyDriverHistoryChanges(changes.build());
				deleteHistoryRows(history.getUuid(), history.getAssetId());
			}
		}
	}
	
	public void deleteHistoryForDay(IDriverDaily day) {
        DateTime start = HosCalculator.getStartOfDay(day);
        // Interval includes its start and excludes its end, so an event at 00:00 of the next day
        // is not deleted with this one.
        DateTime end = start.plusDays(1);
		Interval range = new Interval(start, end);
		
		List<IDriverHos> events = getHosEngine().getHosAlg().getHosList();
		for (int i=0; i<events.size(); i++) {
			IDriverHistory event = (IDriverHistory) events.get(i);
			
			if (range.contains(event.getEventTime())) {
				// Each match goes through deleteHistoryById, so every deleted event makes its own
				// engine update and sync request.
				deleteHistoryById(event.getId());
			}
		}
	}
	
	/**
	 * Saves edited event.
	 * 
	 * If the event belongs to the background account's user, it is assigned to the current driver
	 * and stored as a replacement of the original record.
	 * Otherwise the edited record becomes active and its previously active version is marked inactive.
	 */
	public void saveHistoryEdit(IDriverHistory history) {
		IUserPreferences unidentifiedDriver = AccountSessionManager.getInstance(context).getBackgroundAccount().getUserPrefs();
		
		if (unidentifiedDriver.getUserId() == history.getUserId())
			saveAsUnidentified(history);
		else 
			saveAsDriverEdit(history);
	}
	
	/**
	 * Marks a proposed inactive change as rejected. The engine receives it as a delete, so the
	 * engine drops the record rather than keeping an updated copy.
	 */
	public void rejectInactiveChange(IDriverHistory history) {
		history.setRecordStatus(RecordStatus.InactiveChangeRejected);
		history.setValidEndTime(DateTime.now());
		history.setRestState(RestState.DIRTY);
		
		if (historyProvider.update2(history) > 0) {
			SyncRequester.getInstance(context).requestDriverHistorySync(SyncRequestType.INCREMENTAL_SYNC, account);
			ModelChanges.Builder<IDriverHistory> changes = new ModelChanges.Builder<IDriverHistory>();
			changes.delete(history);
			getHosEngine().applyDriverHistoryChanges(changes.build());
		}
	}

    /**
     * Does nothing when assetId is null. Otherwise deletes only rows matching both the event UUID
     * and the asset id.
     */
    private void deleteHistoryRows(UUID driverHistoryUuid, Long assetId) {
        //Delete ELD malfunction rows linked to this event and asset
        if (assetId != null) {
            // Joined below into "driver_history_uuid==? and asset_id==?", with the UUID's string
            // form and the asset id as arguments.
            String[] selections = {"driver_history_uuid==?",
                    "asset_id==?"};

            String[] selectionArgs = {String.valueOf(driverHistoryUuid),
                    String.valueOf(assetId)};

            String selection = TextUtils.join(" and ", selections);
            context.getContentResolver().delete(EldMalfunctionTable.contentUri, selection, selectionArgs);
        }
    }
	
	private void saveAsDriverEdit(IDriverHistory history) {
		ModelChanges.Builder<IDriverHistory> changes = new ModelChanges.Builder<IDriverHistory>();
		
		// Finds, through the engine, the version of this event that is active now; it is wrapped
		// in DriverHos to match the lookup's parameter type.
		IDriverHos original = HosHistory.getActiveVersion(getHosEngine().getHosAlg(), new DriverHos(history));
		
		if (original != null) {
			original.setRecordStatus(RecordStatus.InactiveChanged);
			original.setValidEndTime(DateTime.now());
			original.setRestState(RestState.DIRTY);
			
			// Only rows the provider actually updated go into the change set. The engine and sync
			// are still called when the set is empty.
			if (historyProvider.update2(original) > 0)
				changes.update(original);
		}
		
		history.setRecordStatus(RecordStatus.Active);
		history.setRestState(RestState.DIRTY);
		
		if (historyProvider.update2(history) > 0)
			changes.update(history);
		
		getHosEngine().applyDriverHistoryChanges(changes.build());
		SyncRequester.getInstance(context).requestDriverHistorySync(SyncRequestType.INCREMENTAL_SYNC, account);
	}

	private void saveAsUnidentified(IDriverHistory history) {
		// The record is moved to this editor's account user before the replacement, so the new
		// active version belongs to that driver.
		history.setRecordOrigin(RecordOrigin.FromUnidentifiedDriver);
		history.setUserId(getUserPrefs().getUserId());
		history.setUsername(getUserPrefs().getUsername());
		
		replaceHistory(history); // replace this with new inactive and new active
		
		// replaceHistory's result is not checked, so this sync request for the unidentified driver
		// account is made even when the replacement returned null.
		SyncRequester.getInstance(context)
			.requestAccountSync(AccountUtils.findUnidentifiedDriverAccount(context), SyncObjectType.DRIVER_HISTORY, SyncRequestType.INCREMENTAL_SYNC);
	}

	// Returns the latest active POWER_ON event at or before the provided time
	private IDriverHos findPowerOnAt(DateTime time) {
		
		IDriverHos powerOn = null;
		
		// Walks the engine's list from its end and stops at the first match.
		List<IDriverHos> poweredActiveEvents = getHosEngine().getHosAlg().getHosList();
		for (int i=poweredActiveEvents.size() - 1; i>=0; i--) {
			IDriverHos event = poweredActiveEvents.get(i);
			
			// isAfter is negated, so an event at exactly the given time still counts.
			if (event.getRecordStatus() == RecordStatus.Active && !event.getEventTime().isAfter(time)) {
				EventType eventType = event.getEventType();
				
				if (eventType == EventType.PowerOn || eventType == EventType.PowerOnRP) {
					powerOn = event;
					break;
				}
			}
		}
		
		return powerOn;
	}


}

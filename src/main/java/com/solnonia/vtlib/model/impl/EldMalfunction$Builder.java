package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RestState;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Mutable builder. Every setter returns this, and each build() call makes a new record from the
 * current values.
 */
public class EldMalfunction$Builder {
	long id;
	/**
	 * Defaults: version 1, last change at the epoch, RestState.NONE. The ids and userId are 0,
	 * while the timestamps, UUID and event type are null.
	 */
	long versionNum = 1;
	long serverId;
	DateTime lastModDate = new DateTime(0);
	RestState restState = RestState.NONE;
	long assetId;
	DateTime beginTimestamp;
	UUID driverHistoryUuid;
	EventType eventType;
	DateTime endTimestamp;
	long userId;

	public EldMalfunction$Builder() {}

	/**
	 * Loads every field of an existing record, so a caller can change a few and build a modified
	 * copy. The source record is left unchanged.
	 */
	public EldMalfunction$Builder(EldMalfunction model) {
		this.id = model.getId();
		this.versionNum = model.getVersionNum();
		this.serverId = model.getServerId();
		this.lastModDate = model.getLastChangedDate();
		this.restState = model.getRestState();
		this.assetId = model.assetId;
		this.beginTimestamp = model.beginTimestamp;
		this.driverHistoryUuid = model.driverHistoryUUID;
		this.eventType = model.eventType;
		this.endTimestamp = model.endTimestamp;
		this.userId = model.userId;
	}

	public EldMalfunction build() {
		return new EldMalfunction(this);
	}

	public EldMalfunction$Builder id(long id) {
		this.id = id;
		return this;
	}

	public EldMalfunction$Builder versionNum(long number) {
		this.versionNum = number;
		return this;
	}

	public EldMalfunction$Builder serverId(long id) {
		this.serverId = id;
		return this;
	}

	public EldMalfunction$Builder lastModDate(DateTime date) {
		this.lastModDate = date;
		return this;
	}

	public EldMalfunction$Builder restState(RestState state) {
		this.restState = state;
		return this;
	}

	public EldMalfunction$Builder assetId(long id) {
		this.assetId = id;
		return this;
	}

	public EldMalfunction$Builder beginTimestamp(DateTime time) {
		this.beginTimestamp = time;
		return this;
	}

	public EldMalfunction$Builder driverHistoryUuid(UUID uuid) {
		this.driverHistoryUuid = uuid;
		return this;
	}

	public EldMalfunction$Builder eventType(EventType eventType) {
		this.eventType = eventType;
		return this;
	}

	public EldMalfunction$Builder endTimestamp(DateTime time) {
		this.endTimestamp = time;
		return this;
	}

	public EldMalfunction$Builder userId(long userId) {
		this.userId = userId;
		return this;
	}

}

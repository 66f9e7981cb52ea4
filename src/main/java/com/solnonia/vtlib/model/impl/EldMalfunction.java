package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.impl.EventType;

import java.util.UUID;

import org.joda.time.DateTime;

/**
 * Immutable malfunction record that is only created from a builder. The constructor copies the
 * Model bookkeeping fields as well as the record fields.
 */
public class EldMalfunction extends Model {
    final long assetId;
    final DateTime beginTimestamp;
    final UUID driverHistoryUUID;
    final EventType eventType;
    final DateTime endTimestamp;
    final long userId;

    EldMalfunction(EldMalfunction$Builder builder) {
        setId(builder.id);
        setVersionNum(builder.versionNum);
        setServerId(builder.serverId);
        setLastChangedDate(builder.lastModDate);
        setRestState(builder.restState);
        this.assetId = builder.assetId;
        this.beginTimestamp = builder.beginTimestamp;
        this.driverHistoryUUID = builder.driverHistoryUuid;
        this.eventType = builder.eventType;
        this.endTimestamp = builder.endTimestamp;
        this.userId = builder.userId;
    }

    /**
     * Yields a record with the builder defaults: version 1, last change at the epoch,
     * RestState.NONE.
     */
    private EldMalfunction() {
        this(new EldMalfunction$Builder());
    }

    public long getAssetId() {
        return this.assetId;
    }

    public DateTime getBeginTimestamp() {
        return this.beginTimestamp;
    }

    public UUID getDriverHistoryUUID() {
        return this.driverHistoryUUID;
    }

    public DateTime getEndTimestamp() {
        return this.endTimestamp;
    }

    public EventType getEventType() {
        return this.eventType;
    }

    public long getUserId() {
        return this.userId;
    }

}

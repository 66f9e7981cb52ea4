/*
 * Represents an immutable malfunction record. Every field is final and is assigned once in the
 * constructor from a Builder, which also supplies the inherited Model values: id, version, server
 * id, last-changed date and rest state. To change a record, seed a Builder from it, adjust the
 * values and build a new instance. The related driver history is referenced only by its UUID.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RestState;

import java.util.UUID;

import org.joda.time.DateTime;

public class EldMalfunction extends Model {
    /**
     * The fields are package-private as well as final, so code in this package, such as
     * Builder(EldMalfunction), reads them directly without getters.
     */
    final long assetId;
    final DateTime beginTimestamp;
    final UUID driverHistoryUUID;
    final EventType eventType;
    final DateTime endTimestamp;
    final long userId;

    /**
     * Package-private, so code outside the package has to go through Builder.build; the Model
     * setters run before the final fields are assigned.
     */
    EldMalfunction(Builder builder) {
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

    private EldMalfunction() {
        // Yields an instance holding only the builder defaults: version 1, rest state NONE,
        // last-changed date at instant 0, zero ids, and null timestamps, UUID and event type.
        this(new Builder());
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

    public static class Builder {
        long id;
        /**
         * Used when build is called without setting a version, so new records start at version 1.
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

        public Builder() {}

        /**
         * Copies every value, reading the Model values through getters, so calling build on an
         * untouched seeded builder gives a new record with equal values.
         */
        public Builder(EldMalfunction model) {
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

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder versionNum(long number) {
            this.versionNum = number;
            return this;
        }

        public Builder serverId(long id) {
            this.serverId = id;
            return this;
        }

        public Builder lastModDate(DateTime date) {
            this.lastModDate = date;
            return this;
        }

        public Builder restState(RestState state) {
            this.restState = state;
            return this;
        }

        public Builder assetId(long id) {
            this.assetId = id;
            return this;
        }

        public Builder beginTimestamp(DateTime time) {
            this.beginTimestamp = time;
            return this;
        }

        public Builder driverHistoryUuid(UUID uuid) {
            this.driverHistoryUuid = uuid;
            return this;
        }

        public Builder eventType(EventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder endTimestamp(DateTime time) {
            this.endTimestamp = time;
            return this;
        }

        public Builder userId(long userId) {
            this.userId = userId;
            return this;
        }

    }
}

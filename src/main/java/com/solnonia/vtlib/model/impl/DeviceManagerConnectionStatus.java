/*
 * Records one span in which a vehicle-bus device was connected or disconnected, tied to a user
 * and, when known, to an asset. It only holds values through plain getters and setters; nothing in
 * it checks that the begin timestamp precedes the end one.
 */
package com.solnonia.vtlib.model.impl;

import org.joda.time.DateTime;

/**
 * A span of time during which a vehicle-bus device was connected or disconnected. A null end
 * timestamp marks the span that is still open.
 */
public class DeviceManagerConnectionStatus extends Model {
    private static final long serialVersionUID = 1L;

    public enum ConnectionStatus {
        CONNECTED, DISCONNECTED
    }

    private DateTime beginTimestamp;
    private DateTime endTimestamp;
    /**
     * Boxed, so null means no asset, while userId is a primitive and reads 0 when unset.
     */
    private Long assetId;
    private ConnectionStatus connectionStatus;
    private long userId;

    public DeviceManagerConnectionStatus() {
    }

    public DateTime getBeginTimestamp() {
        return beginTimestamp;
    }

    public void setBeginTimestamp(DateTime beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public DateTime getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(DateTime endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public Long getAssetId() {
        return assetId;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}

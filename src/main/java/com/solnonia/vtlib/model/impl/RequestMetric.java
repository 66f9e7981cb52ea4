/*
 * Record of one request: which user made it, what kind of sync object it concerned, when it
 * happened and with which HTTP method. It extends Model, so it also carries the ids, version and
 * REST state. Setters return the same instance for chaining, except setMethod, which returns
 * nothing.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.vtlib.api.HttpMethod;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class RequestMetric extends Model {
    private static final long serialVersionUID = 1L;

    private SyncObjectType objectType;
    private DateTime timestamp;
    private long userId;
    private HttpMethod method;

    /**
     * Leaves every field at its default (null objects, userId 0), to be filled by the chaining
     * setters.
     */
    public RequestMetric() { }

    public RequestMetric(long userId, SyncObjectType objectType, DateTime timestamp, HttpMethod method) {

        this.userId = userId;
        this.objectType = objectType;
        this.timestamp = timestamp;
        this.method = method;
    }

    public SyncObjectType getObjectType() {

        return objectType;
    }

    public RequestMetric setObjectType(SyncObjectType objectType) {

        this.objectType = objectType;
        return this;
    }

    public DateTime getTimestamp() {

        return timestamp;
    }

    public RequestMetric setTimestamp(DateTime timestamp) {

        this.timestamp = timestamp;
        return this;
    }

    public long getUserId() {

        return userId;
    }

    public RequestMetric setUserId(long userId) {

        this.userId = userId;
        return this;
    }

    public HttpMethod getMethod() {

        return method;
    }

    /**
     * Unlike the other setters this returns void, so it ends a setter chain.
     */
    public void setMethod(HttpMethod method) {

        this.method = method;
    }
}

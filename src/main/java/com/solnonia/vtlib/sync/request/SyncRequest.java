/*
 * Immutable record of one sync request: the operation, the object kind, a payload string and a
 * timestamp. The performer hands the same record to each sync target in a run.
 */
package com.solnonia.vtlib.sync.request;

import org.joda.time.DateTime;

public class SyncRequest {
    private final SyncRequestType requestType;
    private final SyncObjectType objectType;
    private final String payload;
    private final DateTime timestamp;

    public SyncRequestType getRequestType() {
        return requestType;
    }

    public SyncObjectType getObjectType() {
        return objectType;
    }

    public SyncRequest(SyncRequestType requestType, SyncObjectType objectType, String payload, DateTime timestamp) {
        this.requestType = requestType;
        this.objectType = objectType;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof SyncRequest)) {
            return false;
        }

        SyncRequest o = (SyncRequest) other;

        // Equal when the request types match, the payloads match (two nulls count as equal) and
        // the object types match. A receiver of type ALL matches any object type, so an ALL
        // request equals a FORM request with the same type and payload, but not the reverse. The
        // timestamp plays no part.
        return !((objectType != o.objectType && objectType != SyncObjectType.ALL)
                || (payload == null ? o.payload != null : !payload.equals(o.payload))
                || requestType != o.requestType);
    }
}

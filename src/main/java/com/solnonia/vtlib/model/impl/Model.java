/*
 * Base entity holding the identity and sync bookkeeping shared by model objects: a local id, a
 * version number, the server-side id, the last-changed time and a REST state. When Gson is set to
 * honour @Expose, only serverId (as JSON "id") and lastChangedDate (read only) cross the wire.
 * equals and hashCode compare all five fields together.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.RestState;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;

public class Model implements IModel, Serializable {

    /**
     * Local-only key: excluded from JSON in both directions, so a server response never overwrites
     * it.
     */
    @Expose(serialize = false, deserialize = false)
    private long id = 0;
    @Expose(serialize = false, deserialize = false)
    private long versionNum = 1L;
    /**
     * Server key, sent and received under the JSON name "id", kept apart from the local id above.
     */
    @Expose
    @SerializedName("id")
    private long serverId = 0;

    /**
     * Accepted from JSON but never written out; it starts at the epoch instant, so it is non-null
     * unless a caller sets null.
     */
    @Expose(serialize = false) private DateTime lastChangedDate = new DateTime(0L);
    @Expose(serialize = false, deserialize = false) private RestState restState = RestState.NONE;

    public Model() {}

    public Model(long id) {
        this.id = id;
    }

    @Override
    public long getId() { return id; }

    @Override
    public void setId(long v) { this.id = v; }

    @Override
    public DateTime getLastChangedDate() { return this.lastChangedDate; }

    @Override
    public void setLastChangedDate(DateTime v) { this.lastChangedDate = v; }

    @Override
    public long getServerId() { return this.serverId; }

    @Override
    public void setServerId(long serverId) { this.serverId = serverId; }

    @Override
    public RestState getRestState() { return restState; }

    @Override
    public void setRestState(RestState state) { this.restState = state; }

    @Override
    public long getVersionNum() {

        return versionNum;
    }

    @Override
    public void setVersionNum(long versionNum) {

        this.versionNum = versionNum;
    }

    @Override
    public boolean equals(Object o) {

        // The type check accepts any Model subclass, so the IModel cast below cannot fail.
        if (!(o instanceof Model)) return false;
        if (o == this) return true;

        IModel m = (IModel) o;

        return new EqualsBuilder().
            append(this.id, m.getId()).
            append(this.versionNum, m.getVersionNum()).
            append(this.serverId, m.getServerId()).
            append(this.restState, m.getRestState()).
            append(this.lastChangedDate, m.getLastChangedDate()).
            isEquals();
    }

    @Override
    public int hashCode() {
        // Calls getMillis on lastChangedDate, so it must be non-null here; objects that are equal
        // share the same millis, which keeps hashCode consistent with equals.
        return new HashCodeBuilder(17,31)
                .append(this.id)
                .append(this.versionNum)
                .append(this.serverId)
                .append(this.restState)
                .append(this.lastChangedDate.getMillis())
                .toHashCode();
    }
}

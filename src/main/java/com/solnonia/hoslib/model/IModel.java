/*
 * Persistence identity shared by the models: local id, server id, version number, last change time
 * and RestState, each set through a void setter.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.model.impl.RestState;

import org.joda.time.DateTime;

public interface IModel
{
    void setLastChangedDate(DateTime lastChangedDate);

    void setId(long id);

    void setServerId(long serverId);

    void setVersionNum(long versionNum);

    void setRestState(RestState restState);

    long getId();

    long getServerId();

    long getVersionNum();

    DateTime getLastChangedDate();

    RestState getRestState();
}

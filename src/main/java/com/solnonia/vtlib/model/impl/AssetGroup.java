/*
 * Stores the group an asset belongs to, with the bookkeeping the app keeps next to the server's
 * data. Fields annotated Expose with serialize and deserialize both false are the server row id,
 * version number, last change date, REST state and image bytes; a Gson built to honour Expose
 * drops them, while a Gson that ignores Expose reads and writes them too. The image flag is
 * exchanged under the JSON name "hasImage". All accessors read or write their field directly.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.IAssetGroup;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * The group an asset belongs to. It is stored inside its asset, not in a table of its own, so
 * its id is the server's group id (the JSON and XML "id"), which the group image is loaded by.
 */
public class AssetGroup implements IAssetGroup, Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    @Expose(serialize = false, deserialize = false)
    private long serverId;
    @Expose(serialize = false, deserialize = false)
    private long versionNum = 1L;
    @Expose(serialize = false, deserialize = false)
    private DateTime lastChangedDate = new DateTime(0L);
    @Expose(serialize = false, deserialize = false)
    private RestState restState = RestState.NONE;
    /**
     * Boxed, so null means no account was given.
     */
    private Integer accountId;
    private String name;
    /**
     * Named hasImage in JSON, while getUseImage and setUseImage keep the Java name.
     */
    @SerializedName("hasImage")
    private boolean useImage;
    @Expose(serialize = false, deserialize = false)
    private byte[] image;

    public AssetGroup() {
    }

    @Override
    public long getId() { return id; }

    @Override
    public void setId(long id) { this.id = id; }

    @Override
    public long getServerId() { return serverId; }

    @Override
    public void setServerId(long serverId) { this.serverId = serverId; }

    @Override
    public long getVersionNum() { return versionNum; }

    @Override
    public void setVersionNum(long versionNum) { this.versionNum = versionNum; }

    @Override
    public DateTime getLastChangedDate() { return lastChangedDate; }

    @Override
    public void setLastChangedDate(DateTime lastChangedDate) { this.lastChangedDate = lastChangedDate; }

    @Override
    public RestState getRestState() { return restState; }

    @Override
    public void setRestState(RestState restState) { this.restState = restState; }

    @Override
    public Integer getAccountId() { return accountId; }

    @Override
    public void setAccountId(Integer accountId) { this.accountId = accountId; }

    @Override
    public String getName() { return name; }

    @Override
    public void setName(String name) { this.name = name; }

    @Override
    public boolean getUseImage() { return useImage; }

    @Override
    public void setUseImage(boolean useImage) { this.useImage = useImage; }

    @Override
    public byte[] getImage() { return image; }

    @Override
    public void setImage(byte[] image) { this.image = image; }
}

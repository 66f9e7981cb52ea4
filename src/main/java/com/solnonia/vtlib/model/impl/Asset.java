/*
 * Asset model with a name, an external id and URLs, licence plate and VIN, free-form string
 * fields, form ids, an optional group and the most recent fact. Setters return the asset so calls
 * can be chained. The Bitmap image is transient, so Java serialization skips it. The Gson @Expose
 * annotations keep the image id out of output and the last-report time out in both directions when
 * a Gson instance honours them. getLastChangedDate reports whichever is later: the model's own
 * change date or the last fact's event time.
 */
package com.solnonia.vtlib.model.impl;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.solnonia.hoslib.model.IAsset;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class Asset extends Model implements IAsset, Serializable
{
    private String name;
    private String externalId;
    private Map<String, String> fields = new HashMap<String, String>();
	private String imageUrl;
	@Expose(serialize = false)
	private long assetImageId = -1;
    private transient Bitmap image;
    private AssetType assetType;
    private String externalUrl;
    private String videoUrl;
    private List<Long> formIds = new ArrayList<Long>();
    @Expose(serialize = false, deserialize = false)
    private DateTime lastReport = new DateTime(0);
    private Fact lastFact;
    private String licensePlate = "";
    private String vin = "";
    private AssetGroup assetGroup;

    /**
     * @return the assetGroup
     */
    public AssetGroup getAssetGroup()
    {
        return assetGroup;
    }

    /**
     * @param assetGroup the assetGroup to set
     */
    public Asset setAssetGroup(AssetGroup assetGroup)
    {
        this.assetGroup = assetGroup;
        return this;
    }

	@Override
	public Asset setAssetImageId(long imageId) {
        this.assetImageId = imageId;
        return this;
    }

    @Override
    public long getAssetImageId() {
        return assetImageId;
    }
    
    public Asset setAssetType(AssetType assetType) {
        this.assetType = assetType;
        return this;
    }

    public AssetType getAssetType() {
        return assetType;
    }

	@Override
    public Asset setExternalId(String externalId) {
        this.externalId = externalId;
        return this;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    @Override
	public String getExternalUrl() {
		return externalUrl;
	}

	@Override
	public Asset setExternalUrl(String externalUrl) {
		this.externalUrl = externalUrl;
		return this;
	}

	@Override
	public Asset addFormId(long formId) {
		formIds.add(formId);
		return this;
	}

	@Override
	public Asset addAllFormIds(List<Long> ids) {
		// A null list throws, and duplicate ids are kept.
		formIds.addAll(ids);
		return this;
	}

	@Override
	public List<Long> getFormIds() {
		// Returns the live list, so callers can change this asset's form ids through it, unlike
		// getFields.
		return formIds;
	}

	@Override
	public long[] getFormIdsAsArray() {
		// Each id is unboxed, so a null element added through addAllFormIds throws here.
		long[] formIdsArray = new long[formIds.size()];
		
		int i = 0;
		for(Long formId : formIds) {
			formIdsArray[i] = formId;
			i++;
		}

		return formIdsArray;
	}

	public Asset setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public Bitmap getImage() {
        return image;
    }

    @Override
    public Asset setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    public Fact getLastFact() {
		return lastFact;
	}

	public Asset setLastFact(Fact lastFact) {
		this.lastFact = lastFact;
		return this;
	}

	@Override
    public DateTime getLastReport() {
        return lastReport;
    }

    @Override
    public Asset setLastReport(DateTime lastReport) {
        this.lastReport = lastReport;
        return this;
    }

    @Override
    public Asset setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
        return this;
    }

    @Override
    public String getLicensePlate() {
        return licensePlate;
    }

    @Override
    public Asset setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Asset setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    @Override
    public String getVideoUrl() {
        return this.videoUrl;
    }

    @Override
    public Asset setVin(String vin) {
        this.vin = vin;
        return this;
    }

    @Override
    public String getVin() {
        return this.vin;
    }

	@Override
	public DateTime getLastChangedDate() {
		if (lastFact == null)
			return super.getLastChangedDate();
			
		// Example: a change date of 10:00 and a last fact at 10:05 give 10:05. When the two times
		// are equal, isAfter is false and the fact's time is returned.
		return (super.getLastChangedDate().isAfter(lastFact.getEventTime())) ? 
				super.getLastChangedDate() : lastFact.getEventTime();
	}

	@Override
	public Map<String, String> getFields() {
		// Read-only view; changes go through putField and putAllFields.
		return Collections.unmodifiableMap(this.fields);
	}
	
	@Override
	public Asset putAllFields(Map<String, String> fields) {
		this.fields.putAll(fields);
		return this;
	}

	@Override
	public Asset putField(String fieldName, String value) {
		this.fields.put(fieldName, value);
		return this;
	}
	
	@Override
	public String getField(String fieldName) {
	    // Returns null both for an absent field and for one stored with a null value.
	    return this.fields.get(fieldName);
	}
}

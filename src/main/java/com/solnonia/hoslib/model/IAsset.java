/*
 * Describes an asset record with a name, external id, plate, VIN, form ids, links, free-form
 * string fields and a last-report time. Every setter declared here returns the asset, so calls can
 * be chained.
 */
package com.solnonia.hoslib.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public interface IAsset extends IFields, IModel, Serializable
{
    long getAssetImageId();

    IAsset setAssetImageId(long assetImageId);

    /**
     * Form ids are offered both as a primitive array and as a list of boxed values.
     */
    long[] getFormIdsAsArray();

    List<Long> getFormIds();

    IAsset addFormId(long formId);

    IAsset addAllFormIds(List<Long> formIds);

    String getName();

    IAsset setName(String name);

    String getExternalId();

    IAsset setExternalId(String externalId);

    String getLicensePlate();

    IAsset setLicensePlate(String licensePlate);

    String getVin();

    IAsset setVin(String vin);

    String getExternalUrl();

    IAsset setExternalUrl(String externalUrl);

    /**
     * Redeclares the IFields members with IAsset as the return type, so putField and putAllFields
     * keep the chain typed as an asset.
     */
    String getField(String key);

    IAsset putField(String key, String value);

    Map<String, String> getFields();

    IAsset putAllFields(Map<String, String> map);

    DateTime getLastReport();

    IAsset setLastReport(DateTime lastReport);

    String getImageUrl();

    IAsset setImageUrl(String imageUrl);

    String getVideoUrl();

    IAsset setVideoUrl(String videoUrl);

    /**
     * Repeats IModel's getter; the matching setter stays the void one from IModel.
     */
    DateTime getLastChangedDate();
}

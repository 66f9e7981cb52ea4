/*
 * Holds one asset or job-site inspection record: who inspected, the assets and trip, location and
 * odometer, begin and end times, status, a map of named string fields, the answered items and a
 * signature. Most setters return the same instance so a record can be built by chaining; the
 * signature setters return nothing. The signature is not kept in memory. setSignature writes it to
 * a PNG file and remembers the path, and getSignature decodes that file again on each call.
 */
package com.solnonia.vtlib.form.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.solnonia.hoslib.model.IFields;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.Model;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Inspection extends Model implements IFields, Serializable {

    private static final long serialVersionUID = 1L;

    private long mUserId;
    private long assetId;
    private String mAddress;
    private List<Long> mAssetIds = new ArrayList<Long>();
    private String mTag;
    private String mTruckId;
    private String mTrailerId;
    /**
     * NaN marks a reading that was never set, for longitude, latitude and the odometer alike;
     * callers test with Double.isNaN, because NaN never equals itself.
     */
    private double mLongitude = Double.NaN;
    private double mLatitude = Double.NaN;
    private double mOdometerKm = Double.NaN;
    /**
     * The epoch instant stands for "not ended yet", while the begin time is taken when the object
     * is constructed.
     */
    private DateTime mEndTime = new DateTime(0);
    private DateTime mBeginTime = DateTime.now();
    private InspectorType mInspectorType;
    private TripType mTripType;
    private String mCertifyMessage;
    /**
     * Every new inspection starts as NOT_STARTED; isCertified is true only after the status is set
     * to CERTIFIED.
     */
    private InspectionStatus mStatus = InspectionStatus.NOT_STARTED;
    private InspectionType mInspType;
    private Map<String, String> mFields = new HashMap<String, String>();
    private List<InspectionItem> mItems = new ArrayList<InspectionItem>();
    private String mSignatureFilename;

    /**
     * Each status carries the string resource id used to label it on screen.
     */
    public enum InspectionStatus {
        NOT_STARTED(ResourceIds.ins_not_started_label),

        IN_PROGRESS(ResourceIds.ins_in_progress_label),

        CERTIFIED(ResourceIds.ins_certified_label);

        private int mResourceStringId;

        private InspectionStatus(int resourceStringId) {
            mResourceStringId = resourceStringId;
        }

        public int getResourceStringId() {
            return mResourceStringId;
        }
    }

    /**
     * typeName is the identifier string paired with each kind of inspection.
     */
    public enum InspectionType {
        Asset ("assetInspection"),
        JobSite ("jobSiteInspection");

        private String typeName;

        private InspectionType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName(){
            return this.typeName;
        }
    }

    public enum InspectorType {
        DRIVER(ResourceIds.ins_driver_label),

        MECHANIC(ResourceIds.ins_mechanic_label),

        OTHER(ResourceIds.ins_other_label);

        private int mResourceStringId;

        private InspectorType(int resourceStringId) {
            mResourceStringId = resourceStringId;
        }

        public int getResourceStringId() {
            return mResourceStringId;
        }
    }

    public enum TripType {
        PRE_TRIP(ResourceIds.ins_pre_trip_label),

        POST_TRIP(ResourceIds.ins_post_trip_label),

        AD_HOC(ResourceIds.ins_ad_hoc_label);

        private int mResourceStringId;

        private TripType(int resourceStringId){
            mResourceStringId = resourceStringId;
        }

        public int getResourceStringId() {
            return mResourceStringId;
        }
    }

    public String getAddress() {
        return mAddress;
    }

    public Inspection setAddress(String address) {
        mAddress = address;
        return this;
    }

    public long getAssetId() {
        return assetId;
    }

    public Inspection setAssetId(long assetId) {
        this.assetId = assetId;
        return this;
    }

    public Inspection addAssetId(long assetId) {
        mAssetIds.add(assetId);
        return this;
    }

    public Inspection addAllAssetIds(List<Long> assetIds) {
        mAssetIds.addAll(assetIds);
        return this;
    }

    public List<Long> getAssetIds() {
        return mAssetIds;
    }

    public DateTime getBeginTime() {
        return mBeginTime;
    }

    public Inspection setBeginTime(DateTime beginTime) {
        mBeginTime = beginTime;
        return this;
    }

    public String getCertifyMessage() {
        return mCertifyMessage;
    }

    public Inspection setCertifyMessage(String certifyMessage) {
        mCertifyMessage = certifyMessage;
        return this;
    }

    /**
     * Only CERTIFIED counts; NOT_STARTED and IN_PROGRESS both return false.
     */
    public boolean isCertified() {
        return mStatus == InspectionStatus.CERTIFIED;
    }

    public DateTime getEndTime() {
        return mEndTime;
    }

    public Inspection setEndTime(DateTime endTime) {
        mEndTime = endTime;
        return this;
    }

    @Override
    public Map<String, String> getFields() {
        // Callers get a read-only view, so they cannot edit the map directly, but the view still
        // shows later changes made through putField or putAllFields.
        return Collections.unmodifiableMap(mFields);
    }

    @Override
    public Inspection putAllFields(Map<String, String> fields) {
        // Passing the very map this object holds is a no-op. Otherwise the input is copied before
        // the clear, so a map backed by this one keeps its entries. A null argument simply empties
        // the fields.
        if (mFields != fields) {
            final Map<String, String> copy = fields != null ? new HashMap<String, String>(fields) : null;
            mFields.clear();
            if (copy != null) mFields.putAll(copy);
        }
        return this;
    }

    @Override
    public Inspection putField(String fieldName, String fieldValue) {
        mFields.put(fieldName, fieldValue);
        return this;
    }

    @Override
    public String getField(String fieldName) {
        return mFields.get(fieldName);
    }

    public boolean addInspectionItem(InspectionItem inspectionItem) {
        return mItems.add(inspectionItem);
    }

    /**
     * Returns the live list, so adding or removing through it changes this inspection.
     */
    public List<InspectionItem> getInspectionItems() {
        return mItems;
    }

    /**
     * Replaces the list reference rather than copying, so later changes to the caller's list show
     * up here.
     */
    public Inspection setInspectionItems(List<InspectionItem> items) {
        mItems = items;
        return this;
    }

    public InspectionType getInspectionType() {
        return mInspType;
    }

    public Inspection setInspectionType(InspectionType inspType) {
        mInspType = inspType;
        return this;
    }

    public InspectorType getInspectorType() {
        return mInspectorType;
    }

    public Inspection setInspectorType(InspectorType inspectorType) {
        mInspectorType = inspectorType;
        return this;
    }

    public Inspection setLatitude(double latitude) {
        mLatitude = latitude;
        return this;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public Inspection setLongitude(double longitude) {
        mLongitude = longitude;
        return this;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getOdometerKm() {
        return mOdometerKm;
    }

    public Inspection setOdometerKm(double odometerKm) {
        mOdometerKm = odometerKm;
        return this;
    }

    public String getSignatureFilename() {
        return mSignatureFilename;
    }

    public void setSignatureFilename(String signatureFilename) {
        mSignatureFilename = signatureFilename;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so a
     * null result can mean either no signature or an unreadable file.
     */
    public Bitmap getSignature() {
        return mSignatureFilename != null ? BitmapFactory.decodeFile(mSignatureFilename, null) : null;
    }

    /**
     * Writes a non-null signature to disk. The first write picks a timestamped file name under the
     * signatures directory, and every later write overwrites that same file. A null signature
     * deletes the file but keeps the stored path, so a later signature is written back to the same
     * path.
     */
    public void setSignature(Bitmap signature) {
        String TAG = "Inspection";

        if (signature != null) {
            if (mSignatureFilename == null) {
                File dir = new File(VtFileUtils.dvirSignaturesPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // The timestamp goes down to milliseconds, so two signatures saved at least a
                // millisecond apart get different file names.
                final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd-HH.mm.ss.SSS");
                String filename = formatter.print(DateTime.now());
                mSignatureFilename = dir + File.separator + filename + ".png";
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mSignatureFilename);
                // PNG is lossless, so the quality value of 100 has no effect on the output. Only
                // FileNotFoundException is caught here.
                signature.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Error writing inspection signature", e);
            } finally {
                // The stream is closed on every path, including when opening it failed and fos is
                // still null.
                VtFileUtils.closeQuietly(fos);
            }
        } else if (mSignatureFilename != null) {
            // Delete the file.
            new File(mSignatureFilename).delete();
        }
    }

    public InspectionStatus getStatus() {
        return mStatus;
    }

    public Inspection setStatus(InspectionStatus status) {
        mStatus = status;
        return this;
    }

    public String getTag() {
        return mTag;
    }

    public Inspection setTag(String tag) {
        mTag = tag;
        return this;
    }

    public String getTrailerId() {
        return mTrailerId;
    }

    public Inspection setTrailerId(String trailerId) {
        mTrailerId = trailerId;
        return this;
    }

    public TripType getTripType() {
        return mTripType;
    }

    public Inspection setTripType(TripType tripType) {
        mTripType = tripType;
        return this;
    }

    public String getTruckId() {
        return mTruckId;
    }

    public Inspection setTruckId(String truckId) {
        mTruckId = truckId;
        return this;
    }

    public long getUserId() {
        return mUserId;
    }

    public Inspection setUserId(long userId) {
        mUserId = userId;
        return this;
    }
}

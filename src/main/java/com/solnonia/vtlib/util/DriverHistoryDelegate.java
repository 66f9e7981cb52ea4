/*
 * Wraps another history record and forwards each interface call to it unchanged, so reads and
 * writes through the wrapper act on the wrapped object's data. The only state kept is that one
 * reference, which the constructor sets and nothing in this class replaces. Because the class is
 * not final, a subclass can override just the calls it wants to change while the rest still reach
 * the wrapped record. getHistory exposes the wrapped instance itself.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.RestState;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public class DriverHistoryDelegate implements IDriverHistory {

    /**
     * The wrapped record that receives every forwarded call, so a null value here makes each
     * interface method throw NullPointerException.
     */
    private IDriverHistory history;

    /**
     * Stores the reference as given, with no null check or copy, so changes made through either
     * reference are seen by both.
     */
    public DriverHistoryDelegate(IDriverHistory history) {
        this.history = history;
    }

    /**
     * Returns the same wrapped instance, not a copy; calls made on it skip any overrides a
     * subclass adds to this wrapper.
     */
    public IDriverHistory getHistory() {
        return history;
    }

    /**
     * getId and getServerId forward to two distinct values of the wrapped record; setting one here
     * does not touch the other.
     */
    @Override
    public long getId() {
        return history.getId();
    }

    @Override
    public void setId(long id) {
        history.setId(id);
    }

    @Override
    public DateTime getLastChangedDate() {
        return history.getLastChangedDate();
    }

    @Override
    public void setLastChangedDate(DateTime dateTime) {
        history.setLastChangedDate(dateTime);
    }

    @Override
    public long getServerId() {
        return history.getServerId();
    }

    @Override
    public void setServerId(long id) {
        history.setServerId(id);
    }

    @Override
    public RestState getRestState() {
        return history.getRestState();
    }

    @Override
    public void setRestState(RestState restState) {
        history.setRestState(restState);
    }

    /**
     * The boxed Long type allows null, which passes through unchanged and must be checked before
     * unboxing to long.
     */
    @Override
    public Long getAssetId() {
        return history.getAssetId();
    }

    @Override
    public void setAssetId(Long assetId) {
        history.setAssetId(assetId);
    }

    @Override
    public int getCertificationCount() {
        return history.getCertificationCount();
    }

    @Override
    public void setCertificationCount(int certificationCount) {
        history.setCertificationCount(certificationCount);
    }

    @Override
    public LocalDate getCertificationDate() {
        return history.getCertificationDate();
    }

    @Override
    public void setCertificationDate(LocalDate certificationDate) {
        history.setCertificationDate(certificationDate);
    }

    /**
     * Returns whatever list the wrapped record returns; this wrapper neither copies nor wraps it.
     */
    @Override
    public List<Long> getCoDriverUserIds() {
        return history.getCoDriverUserIds();
    }

    /**
     * The given list is handed on as is, with no copy taken here.
     */
    @Override
    public void setCoDriverUserIds(List<Long> userIds) {
        history.setCoDriverUserIds(userIds);
    }

    @Override
    public List<String> getCoDriverUsernames() {
        return history.getCoDriverUsernames();
    }

    @Override
    public void setCoDriverUsernames(List<String> usernames) {
        history.setCoDriverUsernames(usernames);
    }

    @Override
    public int getDataCheck() {
        return history.getDataCheck();
    }

    @Override
    public void setDataCheck(int dataCheck) {
        history.setDataCheck(dataCheck);
    }

    @Override
    public boolean isDiagnosticIndicator() {
        return history.isDiagnosticIndicator();
    }

    @Override
    public void setDiagnosticIndicator(boolean diagnosticIndicator) {
        history.setDiagnosticIndicator(diagnosticIndicator);
    }

    /**
     * Distances, odometer and coordinate values pass through with no unit conversion or rounding.
     */
    @Override
    public double getDistanceLastGpsKm() {
        return history.getDistanceLastGpsKm();
    }

    @Override
    public void setDistanceLastGpsKm(double distanceLastGpsKm) {
        history.setDistanceLastGpsKm(distanceLastGpsKm);
    }

    @Override
    public DateTime getEventTime() {
        return history.getEventTime();
    }

    @Override
    public void setEventTime(DateTime eventTime) {
        history.setEventTime(eventTime);
    }

    @Override
    public EventType getEventType() {
        return history.getEventType();
    }

    @Override
    public void setEventType(EventType eventType) {
        history.setEventType(eventType);
    }

    @Override
    public Duration getEngineHours() {
        return history.getEngineHours();
    }

    @Override
    public void setEngineHours(Duration engineHours) {
        history.setEngineHours(engineHours);
    }

    @Override
    public String getLocation() {
        return history.getLocation();
    }

    @Override
    public void setLocation(String location) {
        history.setLocation(location);
    }

    /**
     * Latitude and longitude are forwarded separately, so setting one leaves the other as it was.
     */
    @Override
    public double getLatitude() {
        return history.getLatitude();
    }

    @Override
    public void setLatitude(double latitude) {
        history.setLatitude(latitude);
    }

    @Override
    public double getLongitude() {
        return history.getLongitude();
    }

    @Override
    public void setLongitude(double longitude) {
        history.setLongitude(longitude);
    }

    @Override
    public boolean isMalfunctionIndicator() {
        return history.isMalfunctionIndicator();
    }

    @Override
    public void setMalfunctionIndicator(boolean malfunctionIndicator) {
        history.setMalfunctionIndicator(malfunctionIndicator);
    }

    @Override
    public String getNote() {
        return history.getNote();
    }

    @Override
    public void setNote(String note) {
        history.setNote(note);
    }

    @Override
    public double getOdometerKm() {
        return history.getOdometerKm();
    }

    @Override
    public void setOdometerKm(double odometerKm) {
        history.setOdometerKm(odometerKm);
    }

    @Override
    public RecordOrigin getRecordOrigin() {
        return history.getRecordOrigin();
    }

    @Override
    public void setRecordOrigin(RecordOrigin origin) {
        history.setRecordOrigin(origin);
    }

    @Override
    public RecordStatus getRecordStatus() {
        return history.getRecordStatus();
    }

    @Override
    public void setRecordStatus(RecordStatus status) {
        history.setRecordStatus(status);
    }

    @Override
    public UUID getRelatedUuid() {
        return history.getRelatedUuid();
    }

    @Override
    public void setRelatedUuid(UUID relatedUuid) {
        history.setRelatedUuid(relatedUuid);
    }

    @Override
    public String getShippingDocsManifestNo() {
        return history.getShippingDocsManifestNo();
    }

    @Override
    public void setShippingDocsManifestNo(String shippingDocsManifestNo) {
        history.setShippingDocsManifestNo(shippingDocsManifestNo);
    }

    @Override
    public String getTrailerNumbers() {
        return history.getTrailerNumbers();
    }

    @Override
    public void setTrailerNumbers(String trailerNumbers) {
        history.setTrailerNumbers(trailerNumbers);
    }

    /**
     * Boxed Long like the asset id, so a null value passes through to the caller unchanged.
     */
    @Override
    public Long getTransitionFromId() {
        return history.getTransitionFromId();
    }

    @Override
    public void setTransitionFromId(Long transitionFromId) {
        history.setTransitionFromId(transitionFromId);
    }

    @Override
    public long getUserId() {
        return history.getUserId();
    }

    @Override
    public void setUserId(long userId) {
        history.setUserId(userId);
    }

    @Override
    public String getUsername() {
        return history.getUsername();
    }

    @Override
    public void setUsername(String name) {
        history.setUsername(name);
    }

    @Override
    public long getVersionNum() {
        return history.getVersionNum();
    }

    @Override
    public void setVersionNum(long versionNum) {
        history.setVersionNum(versionNum);
    }

    @Override
    public String getVin() {
        return history.getVin();
    }

    @Override
    public void setVin(String vin) {
        history.setVin(vin);
    }

    @Override
    public String getEditReasonCode() {
        return history.getEditReasonCode();
    }

    @Override
    public void setEditReasonCode(String editReasonCode) {
        history.setEditReasonCode(editReasonCode);
    }

    /**
     * Still forwards like the other accessors despite the deprecation marker, so existing callers
     * keep reading and writing the wrapped flag.
     */
    @Deprecated
    @Override
    public boolean isUseCycleReset() {
        return history.isUseCycleReset();
    }

    @Deprecated
    @Override
    public void setUseCycleReset(boolean b) {
        history.setUseCycleReset(b);
    }

    @Override
    public long getChangeRequestedBy() {
        return history.getChangeRequestedBy();
    }

    @Override
    public void setChangeRequestedBy(long changeRequestedBy) {
        history.setChangeRequestedBy(changeRequestedBy);
    }

    @Override
    public DateTime getDeletedAt() {
        return history.getDeletedAt();
    }

    @Override
    public void setDeletedAt(DateTime deletedAt) {
        history.setDeletedAt(deletedAt);
    }

    @Override
    public boolean isDriverEdited() {
        return history.isDriverEdited();
    }

    @Override
    public void setDriverEdited(boolean driverEdited) {
        history.setDriverEdited(driverEdited);
    }

    @Override
    public UUID getUuid() {
        return history.getUuid();
    }

    @Override
    public void setUuid(UUID uuid) {
        history.setUuid(uuid);
    }

    /**
     * The valid begin and end times are forwarded separately; nothing here checks that the begin
     * precedes the end.
     */
    @Override
    public DateTime getValidBeginTime() {
        return history.getValidBeginTime();
    }

    @Override
    public void setValidBeginTime(DateTime validBeginTime) {
        history.setValidBeginTime(validBeginTime);
    }

    @Override
    public DateTime getValidEndTime() {
        return history.getValidEndTime();
    }

    @Override
    public void setValidEndTime(DateTime validEndTime) {
        history.setValidEndTime(validEndTime);
    }

    /**
     * Ordering follows the wrapped record's rules, and the argument is passed on unchanged even if
     * it is itself a wrapper.
     */
    @Override
    public int compareTo(IDriverHistory another) {
        return history.compareTo(another);
    }

    /**
     * Returns the wrapped record's copy without wrapping it in a new DriverHistoryDelegate, so
     * behaviour overridden in a subclass of this wrapper does not carry over.
     */
    @Override
    public IDriverHistory copy() {
        return history.copy();
    }
}

/*
 * Describes one driver event record: UUID identity, user, event time, type, origin and status,
 * location and coordinates, odometer and engine hours, certification, validity window, deletion,
 * edit data, co-drivers, vehicle, trailers and notes. HistoryChecksum reads its event type,
 * certification count, event time, odometer, engine hours, coordinates, VIN and username, so those
 * values determine the check value. Through IModel it also carries persistence identity.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

public interface IDriverHistory extends IModel, Serializable, Comparable<IDriverHistory>
{
    /**
     * The UUID sits beside the numeric ids inherited from IModel.
     */
    UUID getUuid();

    void setUuid(UUID uuid);

    long getUserId();

    void setUserId(long userId);

    UUID getRelatedUuid();

    void setRelatedUuid(UUID relatedUuid);

    /**
     * HistoryChecksum formats this as MMddyy and HHmmss, so its zone affects the checksum.
     */
    DateTime getEventTime();

    void setEventTime(DateTime eventTime);

    RecordOrigin getRecordOrigin();

    void setRecordOrigin(RecordOrigin recordOrigin);

    EventType getEventType();

    void setEventType(EventType eventType);

    RecordStatus getRecordStatus();

    void setRecordStatus(RecordStatus recordStatus);

    String getLocation();

    void setLocation(String location);

    /**
     * The checksum writes exact values 1000, 1001 and 1002 as letters instead of numbers.
     */
    double getLatitude();

    void setLatitude(double latitude);

    double getLongitude();

    void setLongitude(double longitude);

    boolean isDriverEdited();

    void setDriverEdited(boolean driverEdited);

    int getDataCheck();

    void setDataCheck(int dataCheck);

    DateTime getValidBeginTime();

    void setValidBeginTime(DateTime validBeginTime);

    DateTime getValidEndTime();

    void setValidEndTime(DateTime validEndTime);

    DateTime getDeletedAt();

    void setDeletedAt(DateTime deletedAt);

    /**
     * A boxed Long, so it can be null, unlike the primitive ids; getAssetId is the same.
     */
    Long getTransitionFromId();

    void setTransitionFromId(Long transitionFromId);

    long getChangeRequestedBy();

    void setChangeRequestedBy(long changeRequestedBy);

    /**
     * For certify events the checksum adds at most 9 of this count.
     */
    int getCertificationCount();

    void setCertificationCount(int certificationCount);

    LocalDate getCertificationDate();

    void setCertificationDate(LocalDate certificationDate);

    void setUseCycleReset(boolean useCycleReset);

    boolean isUseCycleReset();

    Duration getEngineHours();

    void setEngineHours(Duration engineHours);

    boolean isMalfunctionIndicator();

    void setMalfunctionIndicator(boolean malfunctionIndicator);

    boolean isDiagnosticIndicator();

    void setDiagnosticIndicator(boolean diagnosticIndicator);

    String getShippingDocsManifestNo();

    void setShippingDocsManifestNo(String shippingDocsManifestNo);

    List<Long> getCoDriverUserIds();

    void setCoDriverUserIds(List<Long> coDriverUserIds);

    /**
     * HistoryChecksum calls length() on the VIN and the username, so both need to be non-null
     * there.
     */
    String getVin();

    void setVin(String vin);

    String getUsername();

    void setUsername(String username);

    List<String> getCoDriverUsernames();

    void setCoDriverUsernames(List<String> coDriverUsernames);

    String getNote();

    void setNote(String note);

    /**
     * Returns an IDriverHistory; IDriverHos narrows the return type to IDriverHos.
     */
    IDriverHistory copy();

    /**
     * In kilometres; the checksum converts the value to miles before formatting.
     */
    double getOdometerKm();

    void setOdometerKm(double odometerKm);

    double getDistanceLastGpsKm();

    void setDistanceLastGpsKm(double distanceLastGpsKm);

    String getTrailerNumbers();

    void setTrailerNumbers(String trailerNumbers);

    Long getAssetId();

    void setAssetId(Long assetId);

    String getEditReasonCode();

    void setEditReasonCode(String editReasonCode);
}

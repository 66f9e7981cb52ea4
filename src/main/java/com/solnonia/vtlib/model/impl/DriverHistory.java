package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.apache.a.b.a.a_2;
import org.apache.a.b.a.b;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * A duty-status record. compareTo orders records by event time, then by valid-begin time, then by
 * event type. equals and hashCode instead compare field by field, so two records that compare as 0
 * need not be equal.
 */
public class DriverHistory extends Model implements IDriverHistory, Serializable,
		Comparable<IDriverHistory> {

	/**
	 * String fields start as "" rather than null, so a record from the no-argument constructor
	 * returns "" from these getters. Fields without an initializer, such as eventTime, eventType
	 * and uuid, stay null until they are set.
	 */
	private String editReasonCode = "";
	/**
	 * Keep this non-null: equals reads its millis, so a null value here makes equals throw.
	 */
	private Duration engineHours = new Duration(0L);
	private String location = "";
	/**
	 * NaN marks a position that was never set. Test for it with Double.isNaN, because NaN == NaN
	 * is false.
	 */
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private String note = "";
	private RecordStatus recordStatus = RecordStatus.Active;
	private String username = "";
	private String vin = "";

	/**
	 * Deprecated, but copy() still carries it and equals and hashCode still include it, so
	 * changing it still changes equality. The builder has no field for it, so every built record
	 * gets true.
	 */
	@Deprecated
	private boolean useCycleReset = true;

	private Long assetId;
	private int certificationCount;
	private LocalDate certificationDate;
	private List<Long> coDriverUserIds;
	private List<String> coDriverUsernames;
	private int dataCheck;
	private boolean diagnosticIndicator;
	private double distanceLastGpsKm;
	private EventType eventType;
	private DateTime eventTime;
	private boolean malfunctionIndicator;
	private double odometerKm;
	private RecordOrigin recordOrigin;
	private UUID relatedUuid;
	private String shippingDocsManifestNo;
	private String trailerNumbers;
	private Long transitionFromId;
	private long userId;
	private long changeRequestedBy;
	private DateTime deletedAt;
	private boolean driverEdit;
	private UUID uuid;
	private DateTime validBeginTime;
	private DateTime validEndTime;

	public DriverHistory() {
		// empty
	}

	/**
	 * Only DriverHistory$Builder.build() calls this. The Model fields go through their setters and
	 * the rest are assigned directly. Lists and other references are shared with the builder, not
	 * copied.
	 */
	DriverHistory(DriverHistory$Builder builder) {
		setId(builder.id);
		setVersionNum(builder.versionNum);
		setServerId(builder.serverId);
		setLastChangedDate(builder.lastModDate);
		setRestState(builder.restState);

		this.assetId = builder.assetId;
		this.certificationCount = builder.certificationCount;
		this.certificationDate = builder.certificationDate;
		this.coDriverUserIds = builder.coDriverUserIds;
		this.coDriverUsernames = builder.coDriverUsernames;
		this.dataCheck = builder.dataCheck;
		this.diagnosticIndicator = builder.diagnosticIndicator;
		this.distanceLastGpsKm = builder.distanceLastGpsKm;
		this.engineHours = builder.engineHours;
		this.eventType = builder.eventType;
		this.eventTime = builder.eventTime;
		this.latitude = builder.latitude;
		this.longitude = builder.longitude;
		this.location = builder.location;
		this.malfunctionIndicator = builder.malfunctionIndicator;
		this.note = builder.note;
		this.odometerKm = builder.odometerKm;
		this.recordOrigin = builder.recordOrigin;
		this.recordStatus = builder.recordStatus;
		this.relatedUuid = builder.relatedUuid;
		this.shippingDocsManifestNo = builder.shippingDocsManifestNo;
		this.trailerNumbers = builder.trailerNumbers;
		this.transitionFromId = builder.transitionFromId;
		this.userId = builder.userId;
		this.username = builder.username;
		this.vin = builder.vin;
		this.changeRequestedBy = builder.changeRequestedBy;
		this.deletedAt = builder.deletedAt;
		this.driverEdit = builder.driverEdit;
		this.editReasonCode = builder.editReasonCode;
		this.uuid = builder.uuid;
		this.validBeginTime = builder.validBeginTime;
		this.validEndTime = builder.validEndTime;
	}

	public Long getAssetId() {
		return assetId;
	}

	public void setAssetId(Long assetId) {
		this.assetId = assetId;
	}

	public int getCertificationCount() {
		return certificationCount;
	}

	public void setCertificationCount(int certificationCount) {
		this.certificationCount = certificationCount;
	}

	public LocalDate getCertificationDate() {
		return certificationDate;
	}

	public void setCertificationDate(LocalDate certificationDate) {
		this.certificationDate = certificationDate;
	}

	public List<Long> getCoDriverUserIds() {
		return coDriverUserIds;
	}

	public void setCoDriverUserIds(List<Long> coDriverUserIds) {
		this.coDriverUserIds = coDriverUserIds;
	}

	public List<String> getCoDriverUsernames() {
		return coDriverUsernames;
	}

	public void setCoDriverUsernames(List<String> coDriverUsernames) {
		this.coDriverUsernames = coDriverUsernames;
	}

	public int getDataCheck() {
		return dataCheck;
	}

	public void setDataCheck(int dataCheck) {
		this.dataCheck = dataCheck;
	}

	public boolean isDiagnosticIndicator() {
		return diagnosticIndicator;
	}

	public void setDiagnosticIndicator(boolean diagnosticIndicator) {
		this.diagnosticIndicator = diagnosticIndicator;
	}

	public double getDistanceLastGpsKm() {
		return distanceLastGpsKm;
	}

	public void setDistanceLastGpsKm(double distanceLastGpsKm) {
		this.distanceLastGpsKm = distanceLastGpsKm;
	}

	public String getEditReasonCode() {
		return editReasonCode;
	}

	public void setEditReasonCode(String editReasonCode) {
		this.editReasonCode = editReasonCode;
	}

	public Duration getEngineHours() {
		return engineHours;
	}

	public void setEngineHours(Duration engineHours) {
		this.engineHours = engineHours;
	}

	public DateTime getEventTime() {
		return eventTime;
	}

	public void setEventTime(DateTime eventTime) {
		this.eventTime = eventTime;
	}

	public EventType getEventType() {
		return eventType;
	}

	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public boolean isMalfunctionIndicator() {
		return malfunctionIndicator;
	}

	public void setMalfunctionIndicator(boolean malfunctionIndicator) {
		this.malfunctionIndicator = malfunctionIndicator;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getOdometerKm() {
		return odometerKm;
	}

	public void setOdometerKm(double odometerKm) {
		this.odometerKm = odometerKm;
	}

	public RecordOrigin getRecordOrigin() {
		return recordOrigin;
	}

	public void setRecordOrigin(RecordOrigin recordOrigin) {
		this.recordOrigin = recordOrigin;
	}

	public RecordStatus getRecordStatus() {
		return recordStatus;
	}

	public void setRecordStatus(RecordStatus recordStatus) {
		this.recordStatus = recordStatus;
	}

	public UUID getRelatedUuid() {
		return relatedUuid;
	}

	public void setRelatedUuid(UUID relatedUuid) {
		this.relatedUuid = relatedUuid;
	}

	public String getShippingDocsManifestNo() {
		return shippingDocsManifestNo;
	}

	public void setShippingDocsManifestNo(String shippingDocsManifestNo) {
		this.shippingDocsManifestNo = shippingDocsManifestNo;
	}

	public String getTrailerNumbers() {
		return trailerNumbers;
	}

	public void setTrailerNumbers(String trailerNumbers) {
		this.trailerNumbers = trailerNumbers;
	}

	public Long getTransitionFromId() {
		return transitionFromId;
	}

	public void setTransitionFromId(Long transitionFromId) {
		this.transitionFromId = transitionFromId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	@Deprecated
	public boolean isUseCycleReset() {
		return useCycleReset;
	}

	@Deprecated
	public void setUseCycleReset(boolean useCycleReset) {
		this.useCycleReset = useCycleReset;
	}

	@Override
	public long getChangeRequestedBy() {
		return changeRequestedBy;
	}

	@Override
	public void setChangeRequestedBy(long changeRequestedBy) {
		this.changeRequestedBy = changeRequestedBy;
	}

	@Override
	public DateTime getDeletedAt() {
		return deletedAt;
	}

	@Override
	public void setDeletedAt(DateTime deletedAt) {
		this.deletedAt = deletedAt;
	}

	@Override
	public boolean isDriverEdited() {
		return driverEdit;
	}

	@Override
	public void setDriverEdited(boolean driverEdited) {
		this.driverEdit = driverEdited;
	}

	@Override
	public UUID getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	@Override
	public DateTime getValidBeginTime() {
		return validBeginTime;
	}

	@Override
	public void setValidBeginTime(DateTime beginTime) {
		this.validBeginTime = beginTime;
	}

	@Override
	public DateTime getValidEndTime() {
		return validEndTime;
	}

	@Override
	public void setValidEndTime(DateTime validEndTime) {
		this.validEndTime = validEndTime;
	}

	/**
	 * Both records must have non-null eventTime, validBeginTime and eventType, or this throws
	 * NullPointerException. Example: two records at the same event time and the same valid-begin
	 * time are ordered by EventType's own compareTo.
	 */
	@Override
	public int compareTo(IDriverHistory other) {
		int ret = this.getEventTime().compareTo(other.getEventTime());

		if (ret == 0) {
			ret = this.getValidBeginTime().compareTo(other.getValidBeginTime());
			if (ret == 0) {
				ret = this.getEventType().compareTo(other.getEventType());
			}
		}

		return ret;
	}

	/**
	 * This builds a new DriverHistory through its setters. The co-driver lists are the same
	 * instances in both records, so changing a list through one record shows in the other.
	 */
	public IDriverHistory copy() {
		IDriverHistory copy = new DriverHistory();
		copy.setId(getId());
		copy.setServerId(getServerId());
		copy.setLastChangedDate(getLastChangedDate());
		copy.setRestState(getRestState());
		copy.setVersionNum(getVersionNum());
		copy.setCertificationCount(this.certificationCount);
		copy.setCertificationDate(this.certificationDate);
		copy.setCoDriverUserIds(this.coDriverUserIds);
		copy.setCoDriverUsernames(this.coDriverUsernames);
		copy.setDataCheck(this.dataCheck);
		copy.setDiagnosticIndicator(this.diagnosticIndicator);
		copy.setDistanceLastGpsKm(this.distanceLastGpsKm);
		copy.setEditReasonCode(this.editReasonCode);
		copy.setEventType(this.eventType);
		copy.setEngineHours(this.engineHours);
		copy.setLocation(this.location);
		copy.setLatitude(this.latitude);
		copy.setLongitude(this.longitude);
		copy.setMalfunctionIndicator(this.malfunctionIndicator);
		copy.setNote(this.note);
		copy.setOdometerKm(this.odometerKm);
		copy.setRecordOrigin(this.recordOrigin);
		copy.setRecordStatus(this.recordStatus);
		copy.setRelatedUuid(this.relatedUuid);
		copy.setUserId(this.userId);
		copy.setUsername(this.username);
		copy.setEventTime(this.eventTime);
		copy.setShippingDocsManifestNo(this.shippingDocsManifestNo);
		copy.setTrailerNumbers(this.trailerNumbers);
		copy.setTransitionFromId(this.transitionFromId);
		copy.setVin(this.vin);
		copy.setUseCycleReset(this.useCycleReset);
		copy.setChangeRequestedBy(this.changeRequestedBy);
		copy.setDeletedAt(this.deletedAt);
		copy.setDriverEdited(this.driverEdit);
		copy.setValidBeginTime(this.validBeginTime);
		copy.setValidEndTime(this.validEndTime);
		copy.setUuid(this.uuid);

		return copy;
	}

	/**
	 * The other object must be a DriverHistory and must pass super.equals before any field is
	 * compared. Engine hours are compared by their millis, not by the Duration objects.
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}

		if (!(obj instanceof DriverHistory)) {
			return false;
		}

		if (!super.equals(obj)) {
			return false;
		}

		// The cast is safe here because the instanceof check above has already returned false for
		// any other type.
		DriverHistory other = (DriverHistory) obj;

		return new a_2()
			.a(certificationCount, other.getCertificationCount())
			.a(certificationDate, other.getCertificationDate())
			.a(coDriverUserIds, other.getCoDriverUserIds())
			.a(coDriverUsernames, other.getCoDriverUsernames())
			.a(dataCheck, other.getDataCheck())
			.a(diagnosticIndicator, other.isDiagnosticIndicator())
			.a(distanceLastGpsKm, other.getDistanceLastGpsKm())
			.a(editReasonCode, other.getEditReasonCode())
			.a(engineHours.getMillis(), other.getEngineHours().getMillis())
			.a(eventTime, other.getEventTime())
			.a(eventType, other.getEventType())
			.a(location, other.getLocation())
			.a(latitude, other.getLatitude())
			.a(longitude, other.getLongitude())
			.a(malfunctionIndicator, other.isMalfunctionIndicator())
			.a(note, other.getNote())
			.a(odometerKm, other.getOdometerKm())
			.a(recordOrigin, other.getRecordOrigin())
			.a(recordStatus, other.getRecordStatus())
			.a(relatedUuid, other.getRelatedUuid())
			.a(shippingDocsManifestNo, other.getShippingDocsManifestNo())
			.a(trailerNumbers, other.getTrailerNumbers())
			.a(transitionFromId, other.getTransitionFromId())
			.a(userId, other.getUserId())
			.a(username, other.getUsername())
			.a(vin, other.getVin())
			.a(useCycleReset, other.isUseCycleReset())
			.a(changeRequestedBy, other.getChangeRequestedBy())
			.a(driverEdit, other.isDriverEdited())
			.a(deletedAt, other.getDeletedAt())
			.a(validBeginTime, other.getValidBeginTime())
			.a(validEndTime, other.getValidEndTime())
			.a(uuid, other.getUuid()).b();
	}

	/**
	 * Keep this in step with equals. A field that decides equality has to feed the hash too, or
	 * equal records can land in different hash buckets. super.hashCode() is mixed in first,
	 * matching the super.equals check.
	 */
	@Override
	public int hashCode() {
		return new b(17, 31).b(super.hashCode())
			.a(certificationCount)
			.a(certificationDate)
			.a(coDriverUserIds)
			.a(coDriverUsernames)
			.a(dataCheck)
			.a(diagnosticIndicator)
			.a(distanceLastGpsKm)
			.a(engineHours)
			.a(eventType)
			.a(location)
			.a(latitude)
			.a(longitude)
			.a(malfunctionIndicator)
			.a(note)
			.a(odometerKm)
			.a(recordOrigin)
			.a(recordStatus)
			.a(relatedUuid)
			.a(eventTime)
			.a(shippingDocsManifestNo)
			.a(trailerNumbers)
			.a(transitionFromId)
			.a(userId)
			.a(username)
			.a(vin)
			.a(editReasonCode)
			.a(useCycleReset)
			.a(changeRequestedBy)
			.a(deletedAt)
			.a(driverEdit)
			.a(uuid)
			.a(validBeginTime)
			.a(validEndTime).b();
	}
}

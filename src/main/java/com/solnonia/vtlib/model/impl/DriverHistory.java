/*
 * Holds one driver-history event as a mutable bean of plain fields. An instance can be filled
 * through setters, cloned field by field with copy(), or made by the nested Builder, whose build()
 * passes its whole state to a package-private constructor. Model's fields (id, version number,
 * server id, last-changed date, rest state) go through inherited setters, and the rest are
 * assigned directly. On every path, object references such as the co-driver lists are shared, not
 * cloned. Records order by event time, then valid-begin time, then event type, and equals and
 * hashCode combine the superclass result with every field except assetId.
 */
package com.solnonia.vtlib.model.impl;

import android.content.Context;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.RestState;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.apache.a.b.a.a_2;
import org.apache.a.b.a.b;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Because this type is Serializable and no field is transient, serializing a record writes every
 * field here, including the two lists and the Joda values, so the list objects stored at runtime
 * must themselves be serializable or writing fails.
 */
public class DriverHistory extends Model implements IDriverHistory, Serializable,
		Comparable<IDriverHistory> {

	/**
	 * These string fields start as empty strings rather than null, so a record from the no-arg
	 * constructor returns "" from their getters until a setter stores something else; the setters
	 * accept null without any check.
	 */
	private String editReasonCode = "";
	/**
	 * Starts as a zero-length Duration rather than null, which equals relies on because it calls
	 * getMillis() on this value.
	 */
	private Duration engineHours = new Duration(0L);
	private String location = "";
	/**
	 * Both coordinates default to NaN rather than zero, and the Builder uses the same default, so
	 * a record built without coordinates still reports NaN.
	 */
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;
	private String note = "";
	private RecordStatus recordStatus = RecordStatus.Active;
	private String username = "";
	private String vin = "";

	/**
	 * The Builder has no field for this flag, so every record produced by build() carries true
	 * here; only setUseCycleReset and copy() change or carry another value.
	 */
	@Deprecated
	private boolean useCycleReset = true;

	/**
	 * The fields below have no initializer, so objects start as null and primitives as zero or
	 * false; assetId and transitionFromId are boxed Long so they can hold null, unlike userId and
	 * changeRequestedBy.
	 */
	private Long assetId;
	private int certificationCount;
	private LocalDate certificationDate;
	/**
	 * Both co-driver lists are held by reference: the getters return the stored list itself, so a
	 * caller that adds to it changes this record.
	 */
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
	/**
	 * Backs isDriverEdited and setDriverEdited, and the Builder fills it through its
	 * isDriverEdited(boolean) method.
	 */
	private boolean driverEdit;
	private UUID uuid;
	/**
	 * Stays null on a no-arg instance, unlike the Builder, whose default is the moment the builder
	 * was created; compareTo reads this field on ties, so a null here can throw there.
	 */
	private DateTime validBeginTime;
	private DateTime validEndTime;

	public DriverHistory() {
		// empty
	}

	/**
	 * Only Builder.build() calls this. The Model fields go through their setters and
	 * the rest are assigned directly. Lists and other references are shared with the builder, not
	 * copied.
	 */
	DriverHistory(Builder builder) {
		// These five values belong to Model, so they go through its setters, and whatever those
		// setters do also runs for built records.
		setId(builder.id);
		setVersionNum(builder.versionNum);
		setServerId(builder.serverId);
		setLastChangedDate(builder.lastModDate);
		setRestState(builder.restState);

		// Direct assignment bypasses this class's setters; they are plain assignments today, but a
		// check added to one later would not apply to records made by the Builder.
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

	/**
	 * Returns the live list, not a copy, so it is shared with any builder or copy that received
	 * the same reference.
	 */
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

	/**
	 * equals calls getMillis() on this value and on the other record's value, so storing null here
	 * makes equals throw a NullPointerException.
	 */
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

	/**
	 * Although deprecated, this flag is still compared by equals, fed to hashCode and carried by
	 * copy().
	 */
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

	/**
	 * The accessor name differs from the field name driverEdit; both refer to the same boolean.
	 */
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
	 * Orders by eventTime, breaks ties by validBeginTime, then by eventType. Example: two records
	 * at the same event time whose begin times differ by one second sort with the earlier begin
	 * time first, whatever their event types.
	 */
	@Override
	public int compareTo(IDriverHistory other) {
		// If this record's eventTime is null, the call throws a NullPointerException, so records
		// being sorted need an event time.
		int ret = this.getEventTime().compareTo(other.getEventTime());

		if (ret == 0) {
			// Reached only on an exact event-time tie; a no-arg instance with no validBeginTime
			// set throws here.
			ret = this.getValidBeginTime().compareTo(other.getValidBeginTime());
			if (ret == 0) {
				// The last tie-breaker; when all three keys match, the result is 0 even if other
				// fields differ, so this ordering does not agree with equals.
				ret = this.getEventType().compareTo(other.getEventType());
			}
		}

		return ret;
	}

	/**
	 * Builds a new record through the no-arg constructor and then overwrites every field,
	 * including the deprecated useCycleReset, which the Builder route would reset to true.
	 */
	public IDriverHistory copy() {
		IDriverHistory copy = new DriverHistory();
		copy.setId(getId());
		copy.setServerId(getServerId());
		copy.setLastChangedDate(getLastChangedDate());
		copy.setRestState(getRestState());
		copy.setVersionNum(getVersionNum());
		copy.setAssetId(this.assetId);
		copy.setCertificationCount(this.certificationCount);
		copy.setCertificationDate(this.certificationDate);
		// The lists and other object fields are passed by reference, so changing the copy's
		// co-driver list also changes this record's list.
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

	@Override
	public boolean equals(Object obj) {

		// Returns early on the same reference, skipping the superclass check and every field
		// comparison.
		if (this == obj) {
			return true;
		}

		// An instanceof test rather than a class comparison, so a subclass of DriverHistory can
		// compare equal, while other IDriverHistory implementations never do.
		if (!(obj instanceof DriverHistory)) {
			return false;
		}

		// Model's part of equality is checked first; the field-by-field comparison runs only if it
		// passes.
		if (!super.equals(obj)) {
			return false;
		}

		DriverHistory other = (DriverHistory) obj;

		// The other record's values are read through its getters. engineHours is compared by its
		// millisecond length, not as an object, and assetId is not among the compared fields, so
		// two records that differ only in asset id take this path as if they matched.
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
	 * super.hashCode() is passed in first, followed by the same 33 fields that equals compares;
	 * assetId is absent here as well.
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

	/**
	 * The self-type parameter lets a subclass declare itself as T so that each setter below
	 * returns the subclass type; used raw, T erases to Builder.
	 */
	public static class Builder<T extends Builder>{

		/**
		 * These two public fields are never passed to DriverHistory by build(); they stay on the
		 * builder only.
		 */
		public Context context;
		public IUserPreferences userPrefs;

		/**
		 * Defaults for Model's fields: id and serverId start at 0, versionNum at 1, lastModDate at
		 * millisecond zero and restState at NONE.
		 */
		long id;
		long versionNum = 1L;
		long serverId;

		DateTime lastModDate = new DateTime(0L);

		RestState restState = RestState.NONE;

		Long assetId;
		int certificationCount;
		LocalDate certificationDate;
		List<Long> coDriverUserIds;
		List<String> coDriverUsernames;
		int dataCheck;
		boolean diagnosticIndicator;
		double distanceLastGpsKm;
		/**
		 * The string, coordinate, engine-hour and status defaults match DriverHistory's own
		 * initializers, so a built record and a no-arg record agree on them.
		 */
		String editReasonCode = "";

		Duration engineHours = new Duration(0L);
		EventType eventType;
		DateTime eventTime;
		double latitude = Double.NaN;
		double longitude = Double.NaN;
		String location = "";
		boolean malfunctionIndicator;
		String note = "";
		double odometerKm;
		RecordOrigin recordOrigin;
		RecordStatus recordStatus = RecordStatus.Active;
		UUID relatedUuid;
		String shippingDocsManifestNo;
		String trailerNumbers;
		Long transitionFromId;
		long userId;
		String username = "";
		String vin = "";
		long changeRequestedBy;
		DateTime deletedAt;
		boolean driverEdit;
		UUID uuid;

		/**
		 * Evaluated when the builder is created, not at build(). Example: a builder made at 10:00
		 * whose build() runs at 10:05 yields a valid-begin time of 10:00 unless
		 * validBeginTime(...) was called.
		 */
		DateTime validBeginTime = DateTime.now();
		DateTime validEndTime;


		public Builder() {
			// empty
		}

		/**
		 * Takes every value the interface exposes, which replaces the creation-time validBeginTime
		 * default with the source's value. References are shared with the source, and
		 * useCycleReset is not read, so the built record reverts to true.
		 */
		public Builder(IDriverHistory driverHistory) {
			this.id = driverHistory.getId();
			this.versionNum = driverHistory.getVersionNum();
			this.serverId = driverHistory.getServerId();
			this.lastModDate = driverHistory.getLastChangedDate();
			this.restState = driverHistory.getRestState();

			this.assetId = driverHistory.getAssetId();
			this.certificationCount = driverHistory.getCertificationCount();
			this.certificationDate = driverHistory.getCertificationDate();
			this.coDriverUserIds = driverHistory.getCoDriverUserIds();
			this.coDriverUsernames = driverHistory.getCoDriverUsernames();
			this.dataCheck = driverHistory.getDataCheck();
			this.diagnosticIndicator = driverHistory.isDiagnosticIndicator();
			this.distanceLastGpsKm = driverHistory.getDistanceLastGpsKm();
			this.editReasonCode = driverHistory.getEditReasonCode();
			this.engineHours = driverHistory.getEngineHours();
			this.eventTime = driverHistory.getEventTime();
			this.eventType = driverHistory.getEventType();
			this.latitude = driverHistory.getLatitude();
			this.longitude = driverHistory.getLongitude();
			this.location = driverHistory.getLocation();
			this.malfunctionIndicator = driverHistory.isMalfunctionIndicator();
			this.note = driverHistory.getNote();
			this.odometerKm = driverHistory.getOdometerKm();
			this.recordOrigin = driverHistory.getRecordOrigin();
			this.recordStatus = driverHistory.getRecordStatus();
			this.relatedUuid = driverHistory.getRelatedUuid();
			this.shippingDocsManifestNo = driverHistory.getShippingDocsManifestNo();
			this.trailerNumbers = driverHistory.getTrailerNumbers();
			this.transitionFromId = driverHistory.getTransitionFromId();
			this.userId = driverHistory.getUserId();
			this.username = driverHistory.getUsername();
			this.vin = driverHistory.getVin();
			this.changeRequestedBy = driverHistory.getChangeRequestedBy();
			this.deletedAt = driverHistory.getDeletedAt();
			this.driverEdit = driverHistory.isDriverEdited();
			this.uuid = driverHistory.getUuid();
			this.validBeginTime = driverHistory.getValidBeginTime();
			this.validEndTime = driverHistory.getValidEndTime();
		}

		/**
		 * The unchecked cast succeeds only when this builder really is a T; a subclass that names
		 * a different type as T gets a ClassCastException where the returned value is used as that
		 * type.
		 */
		public T context(Context context) {
			this.context = context;
			return (T) this;
		}

		public T userPrefs(IUserPreferences userPrefs) {
			this.userPrefs = userPrefs;
			return (T) this;
		}

		public T id(long id) {
			this.id = id;
			return (T) this;
		}

		public T versionNum(long versionNum) {
			this.versionNum = versionNum;
			return (T) this;
		}

		public T serverId(long serverId) {
			this.serverId = serverId;
			return (T) this;
		}

		public T lastModDate(DateTime lastModDate) {
			this.lastModDate = lastModDate;
			return (T) this;
		}

		public T restState(RestState restState) {
			this.restState = restState;
			return (T) this;
		}

		public T assetId(Long assetId) {
			this.assetId = assetId;
			return (T) this;
		}

		public T certificationCount(int certificationCount) {
			this.certificationCount = certificationCount;
			return (T) this;
		}

		public T certificationDate(LocalDate certificationDate) {
			this.certificationDate = certificationDate;
			return (T) this;
		}

		public T coDriverUserIds(List<Long> coDriverUserIds) {
			this.coDriverUserIds = coDriverUserIds;
			return (T) this;
		}

		public T coDriverUsernames(List<String> coDriverUsernames) {
			this.coDriverUsernames = coDriverUsernames;
			return (T) this;
		}

		public T dataCheck(int dataCheck) {
			this.dataCheck = dataCheck;
			return (T) this;
		}

		public T diagnosticIndicator(boolean diagnosticIndicator) {
			this.diagnosticIndicator = diagnosticIndicator;
			return (T) this;
		}

		public T distanceLastGpsKm(double distanceLastGpsKm) {
			this.distanceLastGpsKm = distanceLastGpsKm;
			return (T) this;
		}

		public T editReasonCode(String editReasonCode) {
			this.editReasonCode = editReasonCode;
			return (T) this;
		}

		public T engineHours(Duration engineHours) {
			this.engineHours = engineHours;
			return (T) this;
		}

		public T eventTime(DateTime eventTime) {
			this.eventTime = eventTime;
			return (T) this;
		}

		public T eventType(EventType eventType) {
			this.eventType = eventType;
			return (T) this;
		}

		public T latitude(double latitude) {
			this.latitude = latitude;
			return (T) this;
		}

		public T longitude(double longitude) {
			this.longitude = longitude;
			return (T) this;
		}

		public T location(String location) {
			this.location = location;
			return (T) this;
		}

		public T malfunctionIndicator(boolean malfunctionIndicator) {
			this.malfunctionIndicator = malfunctionIndicator;
			return (T) this;
		}

		public T note(String note) {
			this.note = note;
			return (T) this;
		}

		public T odometerKm(double odometerKm) {
			this.odometerKm = odometerKm;
			return (T) this;
		}

		public T recordOrigin(RecordOrigin recordOrigin) {
			this.recordOrigin = recordOrigin;
			return (T) this;
		}

		public T recordStatus(RecordStatus recordStatus) {
			this.recordStatus = recordStatus;
			return (T) this;
		}

		public T relatedUuid(UUID relatedUuid) {
			this.relatedUuid = relatedUuid;
			return (T) this;
		}

		public T shippingDocsManifestNo(String shippingDocsManifestNo) {
			this.shippingDocsManifestNo = shippingDocsManifestNo;
			return (T) this;
		}

		public T trailerNumbers(String trailerNumbers) {
			this.trailerNumbers = trailerNumbers;
			return (T) this;
		}

		public T transitionFromId(Long transitionFromId) {
			this.transitionFromId = transitionFromId;
			return (T) this;
		}

		public T userId(long userId) {
			this.userId = userId;
			return (T) this;
		}

		public T username(String username) {
			this.username = username;
			return (T) this;
		}

		public T vin(String vin) {
			this.vin = vin;
			return (T) this;
		}

		public T changeRequestedBy(long changeRequestedBy) {
			this.changeRequestedBy = changeRequestedBy;
			return (T) this;
		}

		/**
		 * Despite the "is" prefix, this is a setter; it stores into driverEdit.
		 */
		public T isDriverEdited(boolean isDriverEdited) {
			this.driverEdit = isDriverEdited;
			return (T) this;
		}

		public T deletedAt(DateTime deletedAt) {
			this.deletedAt = deletedAt;
			return (T) this;
		}

		public T uuid(UUID uuid) {
			this.uuid = uuid;
			return (T) this;
		}

		public T validBeginTime(DateTime validBeginTime) {
			this.validBeginTime = validBeginTime;
			return (T) this;
		}

		public T validEndTime(DateTime validEndTime) {
			this.validEndTime = validEndTime;
			return (T) this;
		}

		/**
		 * Each call makes a new record from the builder's current values, so one builder can
		 * produce several records. Reassigning a builder field afterwards leaves earlier records
		 * unchanged, but changing a shared list changes them too.
		 */
		public IDriverHistory build() {
			return new DriverHistory(this);
		}

	}
}

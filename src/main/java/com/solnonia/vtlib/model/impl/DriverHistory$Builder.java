package com.solnonia.vtlib.model.impl;

import android.content.Context;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.RestState;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * A fluent builder for DriverHistory. T is the concrete builder type, and every setter casts this
 * to T so that a subclass's chain keeps returning the subclass. The cast is unchecked, so a wrong
 * T fails with ClassCastException where the result is used.
 */
public class DriverHistory$Builder<T extends DriverHistory$Builder>{

	/**
	 * These are held only on the builder; build() does not pass them to the record.
	 */
	public Context context;
	public IUserPreferences userPrefs;

	long id;
	/**
	 * A new record starts at version 1, with lastModDate at epoch millisecond 0 and
	 * RestState.NONE.
	 */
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
	 * These defaults match the DriverHistory field initializers, so a built record and a
	 * no-argument record start out alike: "" strings, zero engine hours, NaN position, Active
	 * status.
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
	 * This is stamped when the builder is created, not when build() runs, so a builder kept for a
	 * while records its own creation time. The copy constructor replaces it with the source's
	 * value.
	 */
	DateTime validBeginTime = DateTime.now();
	DateTime validEndTime;


	public DriverHistory$Builder() {
		// empty
	}

	/**
	 * This copies every field that the IDriverHistory getters expose, for editing an existing
	 * record. The lists are taken by reference, so a record built from it shares them with the
	 * source.
	 */
	public DriverHistory$Builder(IDriverHistory driverHistory) {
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
	 * The named setter isDriverEdited writes the driverEdit field, which the record exposes
	 * through isDriverEdited().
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
	 * Each call returns a new record, so the builder can be reused. Records built from the same
	 * builder share its list instances.
	 */
	public IDriverHistory build() {
		return new DriverHistory(this);
	}

}

/*
 * Holds one driver's hours-of-service record for a single date: carrier and driver details, daily
 * duty totals, equipment lists, shipping documents, exception flags, certification state and a
 * free-form string field map. Two cycle slots, one for the USA and one for Canada, are kept side
 * by side; setCycle routes a cycle into the slot for its region, and getDriveLimits combines a
 * slot with the cargo type to get drive limits. compareTo orders records by date alone, while
 * equals and hashCode compare every field except the three duty-hour totals, so two records can
 * sort as equal yet differ under equals.
 */
package com.solnonia.vtlib.model.impl;

import com.google.gson.annotations.SerializedName;
import com.solnonia.hoslib.calc.DriveLimits;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IFields;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.Region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DriverDaily extends Model implements IDriverDaily, IFields, Serializable {

	/**
	 * Gson reads and writes this under the JSON key "timeZone" rather than the field name.
	 */
	@SerializedName("timeZone")
	private DateTimeZone homeOfficeTimeZone;
	private Duration drivingHours;

	/**
	 * Serialized under the key "onDutyNDHours".
	 */
	@SerializedName("onDutyNDHours")
	private Duration onDutyHours;

	private Duration offDutyHours;
	/**
	 * The "vehicleId" key carries the whole list, not a single id.
	 */
	@SerializedName("vehicleId")
	private List<String> listOfVehiclesUsed;
	@SerializedName("trailerId")
	private List<String> listOfTrailersUsed;
	private LocalTime startTimeOfDay;
	private EnumSet<HosException> exceptions;
	private String exceptionRemarks;
	private String carrierUsDotNumber;
	private String carrier;
	private String driverName;
	private String username;
	private long userId;
	private String driverPhone;
	private String driverEmail;
	private String mainOfficeAddress;
	private String homeTerminalAddress;
	private Cargo cargo;
	private String shippingDocsManifestNo;
	private String shippingDocsShipperCommodity;
	/**
	 * Stays null until a deferral is set.
	 */
	private DateTime caOffDutyDeferral = null;
	private DateTime certifyTimestamp = null;
	private String pdfToken;
	/**
	 * Default cycles, one per region, used until setCycle or a region-specific setter replaces
	 * them.
	 */
	private Cycle cycleCa = Cycle.Can70hr7daysSouth;
	private Cycle cycleUsa = Cycle.US70hr8days;
	private LocalDate date;
	/**
	 * Never reassigned here: putAllFields clears and refills this map instead, so it is never
	 * null.
	 */
	private Map<String, String> fields = new HashMap<String, String>();
	private boolean certified;
	private String coDriverName;

	/**
	 * Gives non-null defaults to the collections, cargo, start time and some strings; date and the
	 * other strings stay null until set.
	 */
	public DriverDaily() {
		startTimeOfDay = LocalTime.MIDNIGHT;
		cargo = Cargo.PROPERTY;
		listOfTrailersUsed = new ArrayList<String>();
		listOfVehiclesUsed = new ArrayList<String>();
		exceptions = EnumSet.noneOf(HosException.class);
		shippingDocsManifestNo = "";
		shippingDocsShipperCommodity = "";
		username = "";
	}

	@Override
	public int compareTo(IDriverDaily other) {
		// Orders by calendar date only; both records need a date set, or this throws
		// NullPointerException.
		return this.date.compareTo(other.getDate());
	}

	@Override
	public DateTime getCanOffDutyDeferral() {
		return caOffDutyDeferral;
	}

	@Override
	public void setCanOffDutyDeferral(DateTime offDutyDeferral) {
		caOffDutyDeferral = offDutyDeferral;
	}

	@Override
	public void setCargo(Cargo c) {
		cargo = c;
	}

	@Override
	public Cargo getCargo() {
		return cargo;
	}

	@Override
	public DriverDaily setCarrier(String c) {
		carrier = c;
		return this;
	}

	@Override
	public String getCarrier() {
		return carrier;
	}

	@Override
	public String getCarrierUsDotNumber() {
		return carrierUsDotNumber;
	}

	@Override
	public void setCarrierUsDotNumber(String carrierUsDotNumber) {
		this.carrierUsDotNumber = carrierUsDotNumber;
	}

	@Override
	public void setCertified(boolean b) {
		certified = b;
	}

	@Override
	public boolean isCertified() {
		return certified;
	}

	@Override
	public void setCertifyTimestamp(DateTime d) {
		certifyTimestamp = d;
	}

	@Override
	public DateTime getCertifyTimestamp() {
		return certifyTimestamp;
	}

	@Override
	public void setCoDriverName(String n) {
		coDriverName = n;
	}

	@Override
	public String getCoDriverName() {
		return coDriverName;
	}

	@Override
	public void setCycle(Cycle cycleType) {
		// Any cycle whose region is not USA, as HosRules reports it, goes into the Canadian slot.
		if (HosRules.regionOf(cycleType) == Region.USA) {
			setCycleUsa(cycleType);
		} else {
			setCycleCan(cycleType);
		}
	}

	@Override
	public Cycle getCycle(Region r) {
		// Any region other than USA and Canada gets null.
		switch (r) {
		case USA:
			return cycleUsa;
		case Canada:
			return cycleCa;
		default:
			return null;
		}
	}

	@Override
	public Cycle getCycleCan() {
		return cycleCa;
	}

	@Override
	public void setCycleCan(Cycle cycleType) {
		cycleCa = cycleType;
	}

	@Override
	public Cycle getCycleUsa() {
		return cycleUsa;
	}

	@Override
	public void setCycleUsa(Cycle cycleType) {
		cycleUsa = cycleType;
	}

	@Override
	public void setDate(LocalDate d) {
		date = d;
	}

	@Override
	public LocalDate getDate() {
		return date;
	}

	@Override
	public DriveLimits getDriveLimits(Region region) {
		// Unlike getCycle, every region except USA, including null, uses the Canadian slot. A new
		// record asked for Canada gets the limits for Can70hr7daysSouth with PROPERTY cargo.
		return DriveLimits.forCycle((region == Region.USA) ? getCycleUsa() : getCycleCan(), getCargo());
	}

	@Override
	public void setDriverEmail(String n) {
		driverEmail = n;
	}

	@Override
	public String getDriverEmail() {
		return driverEmail;
	}

	@Override
	public void setDriverName(String n) {
		driverName = n;
	}

	@Override
	public String getDriverName() {
		return driverName;
	}

	@Override
	public void setDriverPhone(String p) {
		driverPhone = p;
	}

	@Override
	public String getDriverPhone() {
		return driverPhone;
	}

	@Override
	public void setExceptions(EnumSet<HosException> exs) {
		// Keeps the caller's set itself, so later changes made through that set show up here.
		exceptions = exs;
	}

	@Override
	public EnumSet<HosException> getExceptions() {
		return exceptions;
	}

	@Override
	public void setExceptionRemarks(String s) {
		exceptionRemarks = s;
	}

	@Override
	public String getExceptionRemarks() {
		return exceptionRemarks;
	}

	@Override
	public IFields putAllFields(Map<String, String> newFields) {
		// Passing this object's own map is a no-op, because clearing it first would empty the
		// source.
		if (fields != newFields) {
			// The copy is taken before clear() so the step still works when newFields is a view of
			// this map, such as the one getFields returns, which would read as empty after the
			// clear; a null argument just empties the map.
			final Map<String, String> copy = newFields != null ? new HashMap<String, String>(newFields) : null;
			fields.clear();

			if (copy != null)
				fields.putAll(copy);
		}

		return this;
	}

	@Override
	public Map<String, String> getFields() {
		// Read-only but live view: later putField calls show through it.
		return Collections.unmodifiableMap(fields);
	}

	@Override
	public IFields putField(String fieldName, String value) {
		// Replaces any earlier value for the name; HashMap also accepts null keys and values.
		fields.put(fieldName, value);
		return this;
	}

	@Override
	public String getField(String fieldName) {
		return fields.get(fieldName);
	}

	@Override
	public void setHomeOfficeTimeZone(DateTimeZone t) {
		homeOfficeTimeZone = t;
	}

	@Override
	public DateTimeZone getHomeOfficeTimeZone() {
		return homeOfficeTimeZone;
	}

	@Override
	public void setHomeTerminalAddress(String a) {
		homeTerminalAddress = a;
	}

	@Override
	public String getHomeTerminalAddress() {
		return homeTerminalAddress;
	}

	@Override
	public void setListOfTrailersUsed(List<String> trailers) {
		listOfTrailersUsed = trailers;
	}

	@Override
	public List<String> getListOfTrailersUsed() {
		return listOfTrailersUsed;
	}

	@Override
	public void setListOfVehiclesUsed(List<String> vehicles) {
		listOfVehiclesUsed = vehicles;
	}

	@Override
	public List<String> getListOfVehiclesUsed() {
		return listOfVehiclesUsed;
	}

	@Override
	public void setMainOfficeAddress(String a) {
		mainOfficeAddress = a;
	}

	@Override
	public String getMainOfficeAddress() {
		return mainOfficeAddress;
	}

	@Override
	public void setPdfToken(String s) {
		pdfToken = s;
	}

	@Override
	public String getPdfToken() {
		return pdfToken;
	}

	@Override
	public void setShippingDocsShipperCommodity(String c) {
		shippingDocsShipperCommodity = c;
	}

	@Override
	public String getShippingDocsShipperCommodity() {
		return shippingDocsShipperCommodity;
	}

	@Override
	public void setShippingDocsManifest(String s) {
		shippingDocsManifestNo = s;
	}

	@Override
	public String getShippingDocsManifest() {
		return shippingDocsManifestNo;
	}

	@Override
	public LocalTime getStartTimeOfDay() {
		return startTimeOfDay;
	}

	@Override
	public void setStartTimeOfDay(LocalTime startOfDayTime) {
		startTimeOfDay = startOfDayTime;
	}

	@Override
	public String getTrailerId() {
		// Returns the first trailer, or "" when the list is empty; since the setter stores any
		// list as given, a null list makes this throw.
		return (listOfTrailersUsed.size() > 0) ? listOfTrailersUsed.get(0) : "";
	}

	@Override
	public void setTotalDrivingHours(Duration d) {
		drivingHours = d;
	}

	@Override
	public Duration getTotalDrivingHours() {
		return drivingHours;
	}

	@Override
	public void setTotalOnDutyHours(Duration d) {
		onDutyHours = d;
	}

	@Override
	public Duration getTotalOnDutyHours() {
		return onDutyHours;
	}

	@Override
	public void setTotalOffDutyHours(Duration d) {
		offDutyHours = d;
	}

	@Override
	public Duration getTotalOffDutyHours() {
		return offDutyHours;
	}

	@Override
	public String getVehicleId() {
		// Same rule as getTrailerId: first vehicle, or "" for an empty list.
		return (listOfVehiclesUsed.size() > 0) ? listOfVehiclesUsed.get(0) : "";
	}

	@Override
	public long getUserId() {
		return userId;
	}

	@Override
	public void setUserId(long id) {
		userId = id;
	}

	@Override
	public String getUserName() {
		return username;
	}

	@Override
	public void setUserName(String name) {
		username = name;
	}

	@Override
	public boolean isToday(IHosAlgorithm a) {
		// Compares the record's date with the day the given algorithm assigns to the current
		// instant; date must be set.
		return this.date.equals(a.toLocalDate(DateTime.now()));
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal records get equal hash codes; 17
		// is the starting value and 31 the multiplier.
		return new HashCodeBuilder(17, 31)
				.append(caOffDutyDeferral).append(carrier).append(carrierUsDotNumber)
				.append(certified).append(certifyTimestamp).append(coDriverName).append(cycleCa)
				.append(cycleUsa).append(cargo).append(date).append(driverEmail).append(driverName)
				.append(driverPhone).append(exceptions).append(exceptionRemarks)
				.append(userId)
				.append(fields)
				.append(homeOfficeTimeZone).append(homeTerminalAddress).append(mainOfficeAddress).append(pdfToken)
				.append(shippingDocsManifestNo).append(shippingDocsShipperCommodity).append(startTimeOfDay)
				.append(listOfTrailersUsed).append(listOfVehiclesUsed).append(userId).append(username)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for null, and it lets subclasses through.
		if (!(obj instanceof DriverDaily))
			return false;
		if (obj == this)
			return true;

		DriverDaily rhs = (DriverDaily) obj;
		return new EqualsBuilder()
				.append(caOffDutyDeferral, rhs.caOffDutyDeferral)
				.append(carrier, rhs.carrier)
				.append(carrierUsDotNumber, rhs.carrierUsDotNumber)
				.append(certified, rhs.certified)
				.append(certifyTimestamp, rhs.certifyTimestamp)
				.append(coDriverName, rhs.coDriverName)
				.append(cycleCa, rhs.cycleCa)
				.append(cycleUsa, rhs.cycleUsa)
				.append(cargo, rhs.cargo)
				.append(date, rhs.date)
				.append(driverEmail, rhs.driverEmail)
				.append(driverName, rhs.driverName)
				.append(driverPhone, rhs.driverPhone)
				.append(exceptions, rhs.exceptions)
				.append(exceptionRemarks, rhs.exceptionRemarks)
				.append(userId, rhs.userId)
				.append(fields, rhs.fields)
				.append(homeOfficeTimeZone, rhs.homeOfficeTimeZone)
				.append(homeTerminalAddress, rhs.homeTerminalAddress)
				.append(mainOfficeAddress, rhs.mainOfficeAddress)
				.append(pdfToken, rhs.pdfToken)
				.append(shippingDocsManifestNo, rhs.shippingDocsManifestNo)
				.append(shippingDocsShipperCommodity, rhs.shippingDocsShipperCommodity)
				.append(startTimeOfDay, rhs.startTimeOfDay)
				.append(listOfTrailersUsed, rhs.listOfTrailersUsed)
				.append(listOfVehiclesUsed, rhs.listOfVehiclesUsed)
				.append(userId, rhs.userId)
				.append(username, rhs.username)
				.isEquals();
	}

}

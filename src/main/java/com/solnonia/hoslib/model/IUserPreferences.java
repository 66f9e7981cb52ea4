/*
 * Declares the settings kept for one user account: truck, trailer and asset identity,
 * hours-of-service cycle, region and exception choices, server login, GPS and vehicle-bus polling
 * values, driver, carrier, home terminal and main office details, and many boolean display and
 * data-collection flags. Only signatures are given, so nothing here fixes how values are stored,
 * checked or persisted. Most values have a getter and setter pair. Boolean getters are named in
 * several styles (is..., show..., include..., or bare names such as keepScreenOn), so match the
 * exact names when adding or renaming a setting.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.hoslib.model.impl.Region;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public interface IUserPreferences {
	/**
	 * Returns an EnumSet, so the chosen exceptions hold no duplicates and iterate in HosException
	 * declaration order. setHosExceptions further down takes the same type.
	 */
	EnumSet<HosException> getHosExceptions();

	boolean isTrackingOn();

	void setTrackingOn(boolean trackingOn);

	/**
	 * One of three cycle accessors, next to getCycleUsa and getCycleCan with their setters.
	 * Nothing in this interface ties the general cycle to the region-specific ones or to
	 * getRegion.
	 */
	Cycle getCycle();

	String getTruckId();

	String getTrailerId();

	boolean isYardMoves();

	boolean isPersonalConveyance();

	boolean isOffRoad();

	/**
	 * Username, server host and user id have getters only here. Port and password can be changed
	 * through their setters.
	 */
	String getUsername();

	String getPassword();

	int getServerPort();

	void setServerPort(int serverPort);

	String getServer();

	void setPassword(String password);

	boolean isDiscardInvalidFacts();

	void setShowCommandAlkonActivity(boolean showCommandAlkonActivity);

	void setShowInspActivity(boolean showInspActivity);

	void setExceptionRemarks(String exceptionRemarks);

	String getExceptionRemarks();

	void setOffRoad(boolean offRoad);

	boolean isExemptDriver();

	void setTruckId(String truckId);

	void setTrailerId(String trailerId);

	void setMainOfficeStreet(String mainOfficeStreet);

	void setMainOfficeCity(String mainOfficeCity);

	void setMainOfficeState(String mainOfficeState);

	void setMainOfficeZip(String mainOfficeZip);

	void setServerPasswordChange(boolean serverPasswordChange);

	void setPersonalUse(boolean personalUse);

	boolean isStayAwake();

	/**
	 * GPS accuracy, lock timeout and update interval are plain ints whose units and ranges the
	 * interface does not fix.
	 */
	int getGpsDesiredAccuracy();

	void setGpsDesiredAccuracy(int gpsDesiredAccuracy);

	int getGpsLockTimeout();

	void setGpsLockTimeout(int gpsLockTimeout);

	int getGpsUpdateInterval();

	void setGpsUpdateInterval(int gpsUpdateInterval);

	void setStayAwake(boolean stayAwake);

	boolean isAutoLoadTrackingOn();

	void setAutoLoadTrackingOn(boolean autoLoadTrackingOn);

	/**
	 * Read through showPersonalConveyance, which is separate from isPersonalConveyance above and
	 * from setPersonalUse; the interface states no link among the three.
	 */
	boolean showPersonalConveyance();

	void setShowPersonalConveyance(boolean showPersonalConveyance);

	/**
	 * The data date is a zoned Joda DateTime, while getStartTimeOfDay is a LocalTime with neither
	 * date nor zone. The home terminal zone is held separately by getHomeTerminalTimeZone.
	 */
	DateTime getDataDate();

	LocalTime getStartTimeOfDay();

	void setPdfReceiverEmail(String pdfReceiverEmail);

	String getPdfReceiverEmail();

	void setStartTimeOfDay(LocalTime startTimeOfDay);

	/**
	 * Full name has no setter here; first and last names are set one at a time below.
	 */
	String getDriverFullName();

	String getDriverFirstName();

	void setDriverFirstName(String driverFirstName);

	String getDriverLastName();

	void setDriverLastName(String driverLastName);

	String getCarrier();

	long getUserId();

	void setUseDataDateCurrentDay(boolean useDataDateCurrentDay);

	void setDataDate(DateTime dataDate);

	boolean showDriverLogs();

	void setShowDriverLogs(boolean showDriverLogs);

	Cycle getCycleUsa();

	void setCycle(Cycle cycle);

	void setHosExceptions(EnumSet<HosException> hosExceptions);

	void setLockScreenDisabled(boolean disableLockScreen);

	boolean isLockScreenDisabled();

	void setKeepScreenOn(boolean keepScreenOn);

	boolean keepScreenOn();

	void setDiscardInvalidFacts(boolean discardInvalidFacts);

	void setYardMoves(boolean yardMoves);

	void setMainOfficePhone(String mainOfficePhone);

	String getMainOfficePhone();

	DateTimeZone getHomeTerminalTimeZone();

	void setHomeTerminalTimeZone(DateTimeZone homeTerminalTimeZone);

	void setShowJobSiteActivity(boolean showJobSiteActivity);

	boolean showAllEvents();

	void setShowAllEvents(boolean showAllEvents);

	boolean showInspActivity();

	boolean showCommandAlkonActivity();

	boolean showDebuggingFeatures();

	void setShowDebuggingFeatures(boolean showDebuggingFeatures);

	boolean showJobSiteActivity();

	void setShowMapActivity(boolean showMapActivity);

	void setShowAssetsActivity(boolean showAssetsActivity);

	boolean showAssetsActivity();

	Cargo getCargo();

	void setCargo(Cargo cargo);

	Cycle getCycleCan();

	void setCycleCan(Cycle cycleCan);

	void setCycleUsa(Cycle cycleUsa);

	boolean showYardMoves();

	void setShowYardMoves(boolean showYardMoves);

	Region getRegion();

	void setRegion(Region region);

	OdometerUnits getOdometerUnits();

	void setOdometerUnits(OdometerUnits odometerUnits);

	boolean showMapActivity();

	/**
	 * Read separately from getDataDate and set through setUseDataDateCurrentDay; the interface
	 * does not relate this flag to the stored data date.
	 */
	boolean useDataDateCurrentDay();

	void setShowMileageActivity(boolean showMileageActivity);

	boolean showMileageActivity();

	void setShowPanicActivity(boolean showPanicActivity);

	boolean isEditDrivingTimeEnabled();

	void setEditDrivingTimeEnabled(boolean editDrivingTimeEnabled);

	boolean showPanicActivity();

	/**
	 * Full addresses for the main office and home terminal have getters only; their street, city,
	 * state and zip parts are set one by one.
	 */
	String getMainOfficeFullAddress();
	/**
	 * Application update interval, vehicle-bus update interval and speed threshold are plain ints
	 * with no unit or range given here.
	 */
	int getApplicationUpdateInterval();
	void setApplicationUpdateInterval(int applicationUpdateInterval);
	boolean serverControlsSettings();
	void setServerControlsSettings(boolean serverControlsSettings);
	int getVbusUpdateInterval();
	void setVbusUpdateInterval(int vbusUpdateInterval);
	int getVbusSpeedThreshold();
	void setVbusSpeedThreshold(int vbusSpeedThreshold);
	int getApplicationDataRetentionDays();
	void setApplicationDataRetentionDays(int applicationDataRetentionDays);
	String getCarrierUsDotNumber();
	void setCarrierUsDotNumber(String carrierUsDotNumber);
	String getTruckLicenseNumber();
	void setTruckLicenseNumber(String truckLicenseNumber);
	String getTrailerLicenseNumber();
	String getHomeTerminalFullAddress();
	boolean isDriverEditEnabled();
	void setDriverEditEnabled(boolean driverEditEnabled);
	String getHomeTerminalCity();
	void setHomeTerminalCity(String homeTerminalCity);
	String getHomeTerminalState();
	void setHomeTerminalState(String homeTerminalState);
	String getHomeTerminalZip();
	void setHomeTerminalZip(String homeTerminalZip);
	String getHomeTerminalStreet();
	void setHomeTerminalStreet(String homeTerminalStreet);
	boolean isServerPasswordChange();
	void setTrailerLicenseNumber(String trailerLicenseNumber);
	String getMainOfficeCity();
	String getMainOfficeState();
	String getMainOfficeZip();
	String getMainOfficeStreet();
	void setCarrier(String carrier);
	void setCdlNumber(String cdlNumber);
	String getCdlNumber();
	void setCdlIssuingState(String cdlIssuingState);
	String getCdlIssuingState();
	void setLogUncaughtExceptions(boolean logUncaughtExceptions);
	boolean logUncaughtExceptions();
	void setShipmentDocsManifest(String manifest);
	String getShipmentDocsManifest();
	boolean debugCommandAlkon();
	void setDebugCommandAlkon(boolean debugCommandAlkon);
	void setShippingDocsShipperCommodity(String commodity);
	String getShippingDocsShipperCommodity();
	boolean showAlertsActivity();
	void setShowAlertsActivity(boolean showAlertsActivity);
	void setShowLocationActivity(boolean showLocationActivity);
	boolean showLocationActivity();
	void setShowCameraActivity(boolean showCameraActivity);
	boolean showCameraActivity();

    void setCanUseOffDutyDeferral(boolean canUseOffDutyDeferal);
    /**
     * The getter keeps the whole phrase after is, isCanUseOffDutyDeferral, unlike the other flags.
     */
    boolean isCanUseOffDutyDeferral();

	void setIncludeGeocodedLocationData(boolean includeLocationData);
	void setIncludeBatteryLevelData(boolean includeBatteryLevelData);
	void setIncludeAccelerationData(boolean includeAccelerationData);
	void setIncludeWirelessNetworkData(boolean includeWirelessNetworkData);

	/**
	 * These read back the four include flags set just above and are named without the set prefix.
	 */
	boolean includeGeocodedLocationData();
	boolean includeBatteryLevelData();
	boolean includeAccelerationData();
	boolean includeWirelessNetworkData();

    void setShowWorkOrderActivity(boolean showWorkOrderActivity);
    boolean showWorkOrderActivity();

    /**
     * Signatures are held as Strings; no encoding is defined here.
     */
    void setDriverSignature(String signature);
    String getDriverSignature();

    void setMechanicSignature(String signature);
    String getMechanicSignature();

    /**
     * Each work-order display setter takes a boolean named yes; the matching getter has the same
     * name without set.
     */
    void setWorkOrderDisplayClosed(boolean yes);
    boolean workOrderDisplayClosed();

    void setWorkOrderDisplayAllUsers(boolean yes);
    boolean workOrderDisplayAllUsers();

    void setWorkOrderDisplayAllDays(boolean yes);
    boolean workOrderDisplayAllDays();

    String getDeviceType();

    /**
     * Asset and form server ids are longs; this interface defines no value that means unset.
     */
    void setTrailerAssetId(long trailerAssetId);
    long getTrailerAssetId();

    void setVehicleAssetId(long vehicleAssetId);
    long getVehicleAssetId();

    void setLastSelectedVehicleFormServerId(long formServerId);
    long getLastSelectedVehicleFormServerId();

    void setLastSelectedTrailerFormServerId(long formServerId);
    long getLastSelectedTrailerFormServerId();

}

/*
 * Holds one reading from a vehicle-bus device: position, engine, fuel, odometer, speed, driver
 * controls and trouble codes, some with their own timestamps beside the reading's. Callers fill it
 * through chained setters and read it through getters; boxed types keep an unreported value apart
 * from a reported zero. Extra key/value fields go through the IFields methods into a private map
 * that is only handed out as a read-only view. copy gives a snapshot whose map is separate, while
 * the other fields are shared by reference.
 */
package com.solnonia.vtlib.model.impl;

import com.solnonia.hoslib.model.IFields;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * One reading from a vehicle-bus device. Every quantity is boxed and null until the device
 * reports it; setters return the receiver so a reading can be built in one chain. Extra
 * key/value fields are kept in a map of their own.
 */
public class VbusData extends Model implements IFields, Cloneable {
    private static final long serialVersionUID = 1L;
    private String managerName;
    private DateTime timestamp;
    private Long assetId;
    /**
     * Primitive, so an unset user reads 0 rather than null; its setter is setUerId.
     */
    private long userId;
    /**
     * Boxed: null until a driver history id is set on the reading.
     */
    private Long driverHistoryId;
    private Double batteryVoltage;
    private Double engineCoolantTempCelsius;
    private Double engineOilPressurekPa;
    private Double engineRpm;
    /**
     * Time of the RPM value itself, kept apart from the reading's timestamp because the two can
     * differ.
     */
    private DateTime engineRpmTimestamp;
    private Double engTotalHours;
    private DateTime engTotalHoursTimestamp;
    private Double fuelEconomy;
    private Double fuelLevel;
    private Double fuelRate;
    private Double fuelUsed;
    private Double highResOdometerKm;
    private Double highResTripKm;
    private Boolean ignition;
    private Double latitude;
    private Double longitude;
    private Double odometerKm;
    private DateTime odometerKmTimestamp;
    /**
     * An integer code from the device; this class gives the numbers no meaning, and turnSignal is
     * kept the same way.
     */
    private Integer parkingBrake;
    private Boolean ptoStatus;
    private Boolean seatBelt;
    private Double throttle;
    private Integer transCurrentGear;
    private Double tripOdometerKm;
    private Double tripEngineHours;
    private Double tripFuelUsedLiter;
    private Integer turnSignal;
    private Double vehicleSpeedKph;
    private DateTime vehicleSpeedKphTimestamp;
    private String vin;
    private String dtc;
    private DateTime dtcTimestamp;
    private Double ambient;
    private Double milStatus;
    /**
     * Each instance owns its map; copy builds a new HashMap so two readings never share one.
     */
    private Map<String, String> fields = new HashMap<String, String>();

    public VbusData() {
    }

    /**
     * Returns a copy with a map of fields of its own, so the copy can be handed out while this
     * reading keeps changing.
     */
    public VbusData copy() {
        try {
            // The clone copies every field shallowly; boxed numbers, Strings and joda DateTime
            // values are immutable, so sharing them between copies changes nothing, and only the
            // map needs copying.
            VbusData data = (VbusData) super.clone();
            // Without this the copy and the original would share one map, and a putField on either
            // would show in both.
            data.fields = new HashMap<String, String>(fields);
            return data;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getManagerName() {
        return managerName;
    }

    public VbusData setManagerName(String managerName) {
        this.managerName = managerName;
        return this;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public VbusData setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Long getAssetId() {
        return assetId;
    }

    public VbusData setAssetId(Long assetId) {
        this.assetId = assetId;
        return this;
    }

    public long getUserId() {
        return userId;
    }

    public VbusData setUerId(long userId) {
        this.userId = userId;
        return this;
    }

    public Long getDriverHistoryId() {
        return driverHistoryId;
    }

    public VbusData setDriverHistoryId(Long driverHistoryId) {
        this.driverHistoryId = driverHistoryId;
        return this;
    }

    public Double getBatteryVoltage() {
        return batteryVoltage;
    }

    public VbusData setBatteryVoltage(Double batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
        return this;
    }

    public Double getEngineCoolantTempCelsius() {
        return engineCoolantTempCelsius;
    }

    /**
     * Setters for engine values use the Eng prefix while the getters use Engine; both reach the
     * same field.
     */
    public VbusData setEngCoolantTempCelsius(Double engineCoolantTempCelsius) {
        this.engineCoolantTempCelsius = engineCoolantTempCelsius;
        return this;
    }

    public Double getEngineOilPressurekPa() {
        return engineOilPressurekPa;
    }

    public VbusData setEngOilPressurekPa(Double engineOilPressurekPa) {
        this.engineOilPressurekPa = engineOilPressurekPa;
        return this;
    }

    public Double getEngineRpm() {
        return engineRpm;
    }

    public VbusData setEngRpm(Double engineRpm) {
        this.engineRpm = engineRpm;
        return this;
    }

    public DateTime getEngineRpmTimestamp() {
        return engineRpmTimestamp;
    }

    public VbusData setEngineRpmTimestamp(DateTime engineRpmTimestamp) {
        this.engineRpmTimestamp = engineRpmTimestamp;
        return this;
    }

    public Double getEngTotalHours() {
        return engTotalHours;
    }

    public VbusData setEngTotalHours(Double engTotalHours) {
        this.engTotalHours = engTotalHours;
        return this;
    }

    public DateTime getEngTotalHoursTimestamp() {
        return engTotalHoursTimestamp;
    }

    public VbusData setEngTotalHoursTimestamp(DateTime engTotalHoursTimestamp) {
        this.engTotalHoursTimestamp = engTotalHoursTimestamp;
        return this;
    }

    public Double getFuelEconomy() {
        return fuelEconomy;
    }

    public VbusData setFuelEconomy(Double fuelEconomy) {
        this.fuelEconomy = fuelEconomy;
        return this;
    }

    public VbusData setFuelLevel(Double fuelLevel) {
        this.fuelLevel = fuelLevel;
        return this;
    }

    public Double getFuelRate() {
        return fuelRate;
    }

    public VbusData setFuelRate(Double fuelRate) {
        this.fuelRate = fuelRate;
        return this;
    }

    public Double getFuelUsed() {
        return fuelUsed;
    }

    public VbusData setFuelUsed(Double fuelUsed) {
        this.fuelUsed = fuelUsed;
        return this;
    }

    public Double getHighResOdometerKm() {
        return highResOdometerKm;
    }

    public VbusData setHighResOdometerKm(Double highResOdometerKm) {
        this.highResOdometerKm = highResOdometerKm;
        return this;
    }

    public VbusData setHighResTripKm(Double highResTripKm) {
        this.highResTripKm = highResTripKm;
        return this;
    }

    /**
     * The is-getters here return a boxed Boolean, so unboxing a value never set throws
     * NullPointerException.
     */
    public Boolean isIgnition() {
        return ignition;
    }

    public VbusData setIgnition(Boolean ignition) {
        this.ignition = ignition;
        return this;
    }

    public Double getLatitude() {
        return latitude;
    }

    public VbusData setLatitude(Double latitude) {
        this.latitude = latitude;
        return this;
    }

    public Double getLongitude() {
        return longitude;
    }

    public VbusData setLongitude(Double longitude) {
        this.longitude = longitude;
        return this;
    }

    public Double getOdometerKm() {
        return odometerKm;
    }

    public VbusData setOdometerKm(Double odometerKm) {
        this.odometerKm = odometerKm;
        return this;
    }

    public DateTime getOdometerKmTimestamp() {
        return odometerKmTimestamp;
    }

    public VbusData setOdometerKmTimestamp(DateTime odometerKmTimestamp) {
        this.odometerKmTimestamp = odometerKmTimestamp;
        return this;
    }

    public Integer getParkingBrake() {
        return parkingBrake;
    }

    public VbusData setParkingBrake(Integer parkingBrake) {
        this.parkingBrake = parkingBrake;
        return this;
    }

    public Boolean isPtoStatus() {
        return ptoStatus;
    }

    public VbusData setPtoStatus(Boolean ptoStatus) {
        this.ptoStatus = ptoStatus;
        return this;
    }

    public Boolean isSeatBelt() {
        return seatBelt;
    }

    public VbusData setSeatBelt(Boolean seatBelt) {
        this.seatBelt = seatBelt;
        return this;
    }

    public Double getThrottle() {
        return throttle;
    }

    public VbusData setThrottle(Double throttle) {
        this.throttle = throttle;
        return this;
    }

    public Integer getTransCurrentGear() {
        return transCurrentGear;
    }

    public VbusData setTransCurrentGear(Integer transCurrentGear) {
        this.transCurrentGear = transCurrentGear;
        return this;
    }

    public Double getTripOdometerKm() {
        return tripOdometerKm;
    }

    public VbusData setTripOdometerKm(Double tripOdometerKm) {
        this.tripOdometerKm = tripOdometerKm;
        return this;
    }

    public VbusData setTripEngineHours(Double tripEngineHours) {
        this.tripEngineHours = tripEngineHours;
        return this;
    }

    public VbusData setTripFuelUsedLiter(Double tripFuelUsedLiter) {
        this.tripFuelUsedLiter = tripFuelUsedLiter;
        return this;
    }

    public VbusData setTurnSignal(Integer turnSignal) {
        this.turnSignal = turnSignal;
        return this;
    }

    public Double getVehicleSpeedKph() {
        return vehicleSpeedKph;
    }

    /**
     * Writes vehicleSpeedKph, which getVehicleSpeedKph reads back.
     */
    public VbusData setVehicleSpeedKm(Double vehicleSpeedKph) {
        this.vehicleSpeedKph = vehicleSpeedKph;
        return this;
    }

    public DateTime getVehicleSpeedKphTimestamp() {
        return vehicleSpeedKphTimestamp;
    }

    public VbusData setVehicleSpeedKphTimestamp(DateTime vehicleSpeedKphTimestamp) {
        this.vehicleSpeedKphTimestamp = vehicleSpeedKphTimestamp;
        return this;
    }

    public String getVin() {
        return vin;
    }

    public VbusData setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public VbusData setDtc(String dtc) {
        this.dtc = dtc;
        return this;
    }

    public VbusData setDtcTimestamp(DateTime dtcTimestamp) {
        this.dtcTimestamp = dtcTimestamp;
        return this;
    }

    public VbusData setAmbient(Double ambient) {
        this.ambient = ambient;
        return this;
    }

    public VbusData setMilStatus(Double milStatus) {
        this.milStatus = milStatus;
        return this;
    }

    @Override
    public String getField(String key) {
        // Null both when the key is absent and when it was stored with a null value.
        return fields.get(key);
    }

    @Override
    public VbusData putField(String key, String value) {
        // Replaces any earlier value for the key; HashMap also accepts null keys and values.
        fields.put(key, value);
        return this;
    }

    @Override
    public Map<String, String> getFields() {
        // A read-only view backed by the live map: later putField calls show through it, and
        // writing through it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(fields);
    }

    @Override
    public VbusData putAllFields(Map<String, String> map) {
        // A null map is ignored instead of throwing; for keys already present, the incoming map's
        // values win.
        if (map != null) {
            fields.putAll(map);
        }
        return this;
    }
}

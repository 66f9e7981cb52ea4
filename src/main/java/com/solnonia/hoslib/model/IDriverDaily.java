/*
 * Holds one driver's record for one calendar date: carrier and office addresses, vehicles and
 * trailers used, and daily driving, on-duty and off-duty totals. It also holds cargo and shipping
 * documents, USA and Canada cycles, exceptions, certification state and driver contact details.
 * Its parent interfaces add string fields, persistence identity, serializability and a natural
 * order.
 */
package com.solnonia.hoslib.model;

import com.solnonia.hoslib.calc.DriveLimits;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.Region;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public interface IDriverDaily extends IFields, IModel, Serializable, Comparable<IDriverDaily>
{
    String getMainOfficeAddress();

    void setMainOfficeAddress(String address);

    String getHomeTerminalAddress();

    void setHomeTerminalAddress(String address);

    String getCarrier();

    /**
     * setCarrier is the only setter here that returns the daily for chaining; the others return
     * void.
     */
    IDriverDaily setCarrier(String carrier);

    /**
     * A single trailer id and vehicle id can be read but have no setter, unlike the lists of
     * trailers and vehicles used.
     */
    String getTrailerId();

    List<String> getListOfTrailersUsed();

    void setListOfTrailersUsed(List<String> trailerIds);

    List<String> getListOfVehiclesUsed();

    void setListOfVehiclesUsed(List<String> vehicleIds);

    String getVehicleId();

    /**
     * Daily totals are Joda Durations, while the start of the day is a LocalTime with no date or
     * zone.
     */
    Duration getTotalDrivingHours();

    void setTotalDrivingHours(Duration totalDriveHours);

    Duration getTotalOnDutyHours();

    void setTotalOnDutyHours(Duration totalOnDutyHours);

    Duration getTotalOffDutyHours();

    void setTotalOffDutyHours(Duration totalOffDutyHours);

    LocalTime getStartTimeOfDay();

    void setStartTimeOfDay(LocalTime startTimeOfDay);

    String getShippingDocsShipperCommodity();

    void setShippingDocsShipperCommodity(String shippingDocsShipperCommodity);

    Cargo getCargo();

    void setCargo(Cargo cargo);

    long getUserId();

    void setUserId(long userId);

    /**
     * Chooses a cycle by region, alongside separate USA and Canada accessors; setCycle takes no
     * region.
     */
    Cycle getCycle(Region region);

    Cycle getCycleUsa();

    void setCycleUsa(Cycle cycleUsa);

    Cycle getCycleCan();

    void setCycleCan(Cycle cycleCan);

    void setCycle(Cycle cycle);

    LocalDate getDate();

    void setDate(final LocalDate date);

    /**
     * Drive limits are also looked up per region.
     */
    DriveLimits getDriveLimits(Region region);

    /**
     * Takes the HOS algorithm, so the answer depends on that algorithm, not on the daily alone.
     */
    boolean isToday(IHosAlgorithm hosAlg);

    /**
     * Exceptions form an EnumSet of HosException values, with free-text remarks kept beside them.
     */
    EnumSet<HosException> getExceptions();

    void setExceptions(EnumSet<HosException> exceptions);

    String getExceptionRemarks();

    void setExceptionRemarks(String exceptionRemarks);

    String getShippingDocsManifest();

    void setShippingDocsManifest(String manifest);

    DateTime getCanOffDutyDeferral();

    void setCanOffDutyDeferral(DateTime canOffDutyDeferral);

    String getDriverName();

    void setDriverName(String driverName);

    String getCoDriverName();

    void setCoDriverName(String coDriverName);

    String getCarrierUsDotNumber();

    void setCarrierUsDotNumber(String carrierUsDotNumber);

    DateTimeZone getHomeOfficeTimeZone();

    void setHomeOfficeTimeZone(DateTimeZone timeZone);

    void setPdfToken(String token);

    String getPdfToken();

    /**
     * The certified flag and the certify timestamp are set through separate calls.
     */
    boolean isCertified();

    void setCertified(boolean certified);

    DateTime getCertifyTimestamp();

    void setCertifyTimestamp(DateTime certifyTimestamp);

    String getDriverEmail();

    void setDriverEmail(String driverEmail);

    String getUserName();

    void setUserName(String userName);

    String getDriverPhone();

    void setDriverPhone(String driverPhone);
}

package com.solnonia.vtlib.form.certifiedlog;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.checksum.ValueFormatter;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.parser.XmlParserUtils;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DailyRangeUtils;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.VtFileUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.xmlpull.v1.XmlSerializer;

public class PdfXmlWriter {
    /**
     * A null namespace makes the XmlPull serializer write plain, unqualified element names.
     */
    private static final String NAMESPACE = null;
    /**
     * Stays the empty list when setDailyLogs is not called, which yields an empty driverDailyLogs
     * element.
     */
    private List<DailyLogData> dailyLogs = new ArrayList<>();
    /**
     * When this is null, toXml omits the inspections section.
     */
    private InspectionXmlSerializer inspections;
    private ValueFormatter hosHelper = new ValueFormatter();

    /**
     * Package-private so that HosRecap can read the HOS algorithm from it.
     */
    IVtAccount account;
    private Context context;
    /**
     * Start of the daily being written, set by writeDailyLog; periodEnd is exactly one day later.
     */
    private DateTime periodStart;
    private DateTime periodEnd;
    /**
     * Prints hours and minutes, each with at least two digits even when zero, and drops seconds:
     * 65 minutes gives "01h 05m" and 5 minutes gives "00h 05m".
     */
    private PeriodFormatter durationFormatter = new PeriodFormatterBuilder().printZeroAlways().minimumPrintedDigits(2).
            appendHours().appendSuffix("h ").printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix("m").toFormatter();
    private XmlSerializer serializer;
    /**
     * Receives the serializer's bytes, which toXml decodes with the same charset.
     */
    private ByteArrayOutputStream output;
    private IUserPreferences userPrefs;
    /**
     * Read once from the user preferences; it selects the cycle name and the drive limits.
     */
    private Region region;

    public PdfXmlWriter(IVtAccount account) {
        this.account = account;
        this.context = VtApplication.getInstance();
        this.serializer = Xml.newSerializer();
        this.output = new ByteArrayOutputStream();
        // Preferences and region are captured here, so later preference changes do not reach this
        // writer.
        this.userPrefs = account.getUserPrefs();
        this.region = userPrefs.getRegion();
    }

    public PdfXmlWriter setDailyLogs(List<DailyLogData> dailyLogs) {
        this.dailyLogs = dailyLogs;
        return this;
    }

    public PdfXmlWriter setInspections(InspectionXmlSerializer inspections) {
        this.inspections = inspections;
        return this;
    }

    public String toXml() {
        try {
            // The same charset is used for the output, the XML declaration and the final decode,
            // so the returned string matches the declared encoding.
            serializer.setOutput(output, "ISO-8859-1");
            serializer.startDocument("ISO-8859-1", false);
            serializer.startTag(NAMESPACE, "reports");
            writeHeader();
            writeDailyLogs();
            // Inspections are written last, after all daily logs, inside the same reports root.
            if (inspections != null) {
                inspections.writeTo(serializer);
            }
            serializer.endTag(NAMESPACE, "reports");
            serializer.endDocument();
            serializer.flush();

            return output.toString("ISO-8859-1");

        } catch (Exception e) {
            Log.e("PdfDTXmlSerializer", "Error serializing pdf logs.", e);
        } finally {
            VtFileUtils.closeQuietly(output);
        }

        return null;
    }

    private void writeHeader() throws IOException {
        XmlParserUtils.printTag(serializer, "copyright", PdfUtils.getAboutSummary(context), NAMESPACE);
        XmlParserUtils.printTag(serializer, "accountToken", AppPreferences.getAccountToken(context), NAMESPACE);
        // The large logo drawable is decoded and embedded as Base64 text rather than referenced.
        String logo = PdfUtils.encodeBitmapBase64(BitmapFactory.decodeResource(context.getResources(), DrawableIds.ic_logo_large), false);
        XmlParserUtils.printTag(serializer, "logo", logo, NAMESPACE);
    }

    private void writeDailyLogs() throws IOException {
        serializer.startTag(NAMESPACE, "driverDailyLogs");
        // Logs are written in list order; PdfGenerationTask passes a single entry.
        for (DailyLogData dailyLog : dailyLogs) {
            writeDailyLog(dailyLog);
        }
        serializer.endTag(NAMESPACE, "driverDailyLogs");
    }

    private void writeDailyLog(DailyLogData dailyLog) throws IOException {
        serializer.startTag(NAMESPACE, "driverDailyLog");

        IDriverDaily daily = dailyLog.getDaily();
        // These bounds must be set before the status loop below, which clamps each row to them.
        periodStart = HosCalculator.getStartOfDay(daily);
        periodEnd = periodStart.plusDays(1);
        List<IDriverHos> hosList = dailyLog.getHosList();
        // The range holds the day's starting and ending odometer in kilometres, at indexes 0 and
        // 1.
        double[] odometerRange = DailyRangeUtils.getOdometerRange(account, daily);
        // kilometres to miles
        double startOdometer = odometerRange[0] * 0.621371192;
        double endOdometer = odometerRange[1] * 0.621371192;

        List<String> trailers = daily.getListOfTrailersUsed();
        Asset trailer = new AssetManager(account).getTrailer();
        String vinNo = "";

        // The VIN of the trailer returned by AssetManager goes to imeNo; it stays empty when that
        // trailer is noAsset.
        if (!trailer.equals(AssetManager.noAsset)) {
            vinNo = trailer.getVin();
        }

        if (trailers.indexOf("None") > 0) {
            trailers.remove("None");
        }

        String fromLocation = "";
        String toLocation = "";

        // From and to come from the first and last rows of the day; with no rows both stay empty,
        // and a null last location becomes an empty string.
        if (hosList.size() > 0) {
            fromLocation = hosList.get(0).getLocation();
            toLocation = hosList.get(hosList.size() - 1).getLocation();
            toLocation = toLocation == null ? "" : toLocation;
        }

        // Carrier, DOT number, co-driver, addresses and shipping fields are written only when
        // non-null; the other tags below are always written.
        if (daily.getCarrier() != null) {
            XmlParserUtils.printTag(serializer, "carrier", daily.getCarrier(), NAMESPACE);
        }

        if (daily.getCarrierUsDotNumber() != null) {
            XmlParserUtils.printTag(serializer, "carrierDotNumber", daily.getCarrierUsDotNumber(), NAMESPACE);
        }

        XmlParserUtils.printTag(serializer, "chart", dailyLog.getChart(), NAMESPACE);

        if (daily.getCoDriverName() != null) {
            XmlParserUtils.printTag(serializer, "coDriverName", daily.getCoDriverName(), NAMESPACE);
        }

        XmlParserUtils.printTag(serializer, "cycle", daily.getCycle(region).name(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "dateTime", daily.getDate().toString(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverDailyId", String.valueOf(daily.getServerId()), NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverEmail", daily.getDriverEmail(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverName", daily.getDriverName(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverSignature", userPrefs.getDriverSignature(), NAMESPACE);
        // Math.round gives whole miles, e.g. 100 km becomes 62.137 and prints as 62.
        XmlParserUtils.printTag(serializer, "endOdometer", Math.round(endOdometer), NAMESPACE);
        XmlParserUtils.printTag(serializer, "startOdometer", Math.round(startOdometer), NAMESPACE);
        XmlParserUtils.printTag(serializer, "imeNo", vinNo, NAMESPACE);
        XmlParserUtils.printTag(serializer, "trailerId", daily.getTrailerId(), NAMESPACE);
        // e.g. trailers T1 and T2 print as "T1, T2".
        XmlParserUtils.printTag(serializer, "trailersUsed", TextUtils.join(", ", trailers), NAMESPACE);
        XmlParserUtils.printTag(serializer, "truckId", daily.getVehicleId(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "trucksUsed", TextUtils.join(", ", daily.getListOfVehiclesUsed()), NAMESPACE);
        if (daily.getHomeTerminalAddress() != null) {
            XmlParserUtils.printTag(serializer, "homeAddress", daily.getHomeTerminalAddress(), NAMESPACE);
        }
        if (daily.getMainOfficeAddress() != null) {
            XmlParserUtils.printTag(serializer, "mainAddress", daily.getMainOfficeAddress(), NAMESPACE);
        }
        if (daily.getShippingDocsManifest() != null) {
            XmlParserUtils.printTag(serializer, "manifest", daily.getShippingDocsManifest(), NAMESPACE);
        }
        if (daily.getShippingDocsShipperCommodity() != null) {
            XmlParserUtils.printTag(serializer, "shipper", daily.getShippingDocsShipperCommodity(), NAMESPACE);
        }
        XmlParserUtils.printTag(serializer, "from", fromLocation, NAMESPACE);
        XmlParserUtils.printTag(serializer, "to", toLocation, NAMESPACE);
        // e.g. a day starting at 06:00 prints "060000".
        XmlParserUtils.printTag(serializer, "startHourOfDay", daily.getStartTimeOfDay().toString("HHmmss"), NAMESPACE);

        // All three extra-field groups always appear, in this order, even when the daily has no
        // such fields.
        writeExtraFields(ExtraFieldType.milesDriven, daily);
        writeExtraFields(ExtraFieldType.shipmentOnTruck, daily);
        writeExtraFields(ExtraFieldType.shipmentUnloaded, daily);


        // Each event becomes one driverstatus row, which may be followed by a cycle reset row.
        for (IDriverHos event : hosList) {
            writeDriverStatus(event, daily);
        }

        Set<Long> coDriverIds = DriverDailyUtils.getCoDriverUserIds(account, daily);
        Set<String> vins = DriverDailyUtils.getVins(account, daily);
        Duration[] range = DailyRangeUtils.getEngineHoursRange(account, daily);
        // Engine hours convert from seconds to decimal hours, e.g. 5400 s gives 1.5, printed with
        // one decimal using the default locale's decimal separator.
        double startEngineHours = range[0].getStandardSeconds() / 3600.0;
        double endEngineHours = range[1].getStandardSeconds() / 3600.0;
        // The indicators below come from the last row only; with no rows both print false.
        IDriverHistory lastEvent = hosList.size() > 0 ? hosList.get(hosList.size() - 1) : null;
        boolean hasUnidentifiedDriving = DriverDailyUtils.hasUnidentifiedDriving(account, daily);

        XmlParserUtils.printTag(serializer, "coDriverId", TextUtils.join(", ", coDriverIds), NAMESPACE);
        XmlParserUtils.printTag(serializer, "currentLocation", VtUtils.getLastKnownPositionName(context), NAMESPACE);
        XmlParserUtils.printTag(serializer, "dataDiagnosticIndicators", lastEvent != null && lastEvent.isDiagnosticIndicator(), NAMESPACE);
        // The certification time is the moment of writing, not the log's date.
        XmlParserUtils.printTag(serializer, "dateCertified", DateTime.now().toString(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverId", daily.getUserId(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverLicenseNumber", userPrefs.getCdlNumber(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverLicenseState", userPrefs.getCdlIssuingState(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "eldId", context.getString(ResourceIds.eld_id), NAMESPACE);
        XmlParserUtils.printTag(serializer, "eldMalfunctionIndicators", lastEvent != null && lastEvent.isMalfunctionIndicator(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "eldManufacturer", context.getString(ResourceIds.eld_provider), NAMESPACE);
        XmlParserUtils.printTag(serializer, "endEngineHours", String.format(Locale.getDefault(), "%.1f", endEngineHours), NAMESPACE);
        XmlParserUtils.printTag(serializer, "exemptDriverStatus", userPrefs.isExemptDriver(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "startEngineHours", String.format(Locale.getDefault(), "%.1f", startEngineHours), NAMESPACE);
        XmlParserUtils.printTag(serializer, "timeZone", userPrefs.getHomeTerminalTimeZone().toString(), NAMESPACE);
        // Offset of the device's default zone at the current instant, e.g. "-05:00", independent
        // of the home terminal zone printed above.
        XmlParserUtils.printTag(serializer, "timeZoneOffset", DateTime.now().toString("ZZ"), NAMESPACE);
        XmlParserUtils.printTag(serializer, "truckTractorVin", TextUtils.join(", ", vins), NAMESPACE);
        XmlParserUtils.printTag(serializer, "unidentifiedDriverRecords", hasUnidentifiedDriving, NAMESPACE);

        // shiftTime is the duty time inside the day; recap A and B are the cycle duty hours and
        // cycle hours remaining as of the day's end, and C is always empty.
        HosRecap recap = computeRecap(daily);
        XmlParserUtils.printTag(serializer, "shiftTime", TimeUtil.formatHoursMinutesSeconds(recap.shiftDuration), NAMESPACE);
        serializer.startTag(NAMESPACE, "recap");
        XmlParserUtils.printTag(serializer, "A", TimeUtil.formatHoursMinutesSeconds(recap.weeklyDuration), NAMESPACE);
        XmlParserUtils.printTag(serializer, "B", TimeUtil.formatHoursMinutesSeconds(recap.cycleDuration), NAMESPACE);
        XmlParserUtils.printTag(serializer, "C", "", NAMESPACE);
        serializer.endTag(NAMESPACE, "recap");

        serializer.endTag(NAMESPACE, "driverDailyLog");

    }

    /**
     * Writes one status row with its start and end clamped to the current day, so a row that
     * crosses midnight shows only its part inside the day. It then appends a cycle reset row when
     * the event's reset falls inside the day.
     */
    private void writeDriverStatus(IDriverHos event, IDriverDaily daily) throws IOException {
        serializer.startTag(NAMESPACE, "driverstatus");

        // e.g. an event from 22:00 the previous day to 02:00, with the day starting at 00:00,
        // gives time 00:00, end 02:00 and duration "02h 00m".
        DateTime time = TimeUtil.laterOf(periodStart, event.getEventTime());
        DateTime endTime = TimeUtil.earlierOf(periodEnd, event.getEndTimestamp());
        String duration;

        // Zero-length events, such as the certify row added for today, get an empty duration
        // instead of "00h 00m".
        if (event.calcDuration().isEqual(Duration.ZERO)) {
            duration = "";
        } else {
            Duration d = new Duration(time, endTime);
            duration = durationFormatter.print(d.toPeriod());
        }
        // Personal conveyance marking applies to every event type except 6.
        boolean isPc = event.isPersonalConveyance() && event.getEventType().getType() != 6;
        String odometer;
        String engineHours;
        // Types 1, 2 and 3 report the accumulated odometer and elapsed engine hours; all other
        // types report the absolute odometer and engine hours.
        if (event.getEventType().getType() == 1
                || event.getEventType().getType() == 2
                || event.getEventType().getType() == 3) {
            odometer = hosHelper.formatMiles(event.getAccumulatedOdometerKm(), isPc);
            engineHours = hosHelper.formatHours(event.getElapsedEngineHours(), isPc);

        } else {
            odometer = hosHelper.formatLargeMiles(event.getOdometerKm(), isPc);
            engineHours = hosHelper.formatLargeHours(event.getEngineHours(), isPc);


        }

        XmlParserUtils.printTag(serializer, "driverEdited", event.isDriverEdited(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "duration", duration, NAMESPACE);
        XmlParserUtils.printTag(serializer, "engineHours", engineHours, NAMESPACE);
        XmlParserUtils.printTag(serializer, "location", event.getLocation(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "note", event.getNote(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "odometer", odometer, NAMESPACE);
        XmlParserUtils.printTag(serializer, "origin", event.getRecordOrigin().name(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "recordStatus", event.getRecordStatus().getLabel(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "status", event.getEventType().getLabel(), NAMESPACE);
        XmlParserUtils.printTag(serializer, "time", TimeUtil.formatTime12h(time), NAMESPACE);
        // time is the clamped display time, while timestamp is the event's unclamped time.
        XmlParserUtils.printTag(serializer, "timestamp", event.getEventTime().toString(), NAMESPACE);

        serializer.endTag(NAMESPACE, "driverstatus");

        DateTime cycleResetDate = event.getCalc().getCycleResetTimestamp();
        Interval curDay = new Interval(periodStart, periodEnd);
        // Interval.contains includes periodStart and excludes periodEnd, so a reset exactly at the
        // next day's start belongs to the next day.
        if (cycleResetDate != null && curDay.contains(cycleResetDate)) {
            writeCycleReset(event, daily);
        }
    }

    /**
     * Writes a separate driverstatus row for a cycle reset. It carries the reset time, USED or NOT
     * USED from isUseCycleReset, and the cycle duty limit in whole hours as both duration and
     * note. It has no odometer, engine hours, origin, record status or timestamp elements.
     */
    private void writeCycleReset(IDriverHos event, IDriverDaily daily) throws IOException {

        String time = TimeUtil.formatTime12h(event.getCalc().getCycleResetTimestamp());
        String status = event.isUseCycleReset() ? "USED" : "NOT USED";
        long hours;
        if (region == Region.USA) {
            // getStandardHours truncates to whole hours, e.g. a 70-hour limit gives duration "70"
            // and a note starting with "70 ".
            hours = daily.getDriveLimits(region).getCycleDutyLimit().getStandardHours();
        } else {
            hours = daily.getDriveLimits(region).getCycleDutyLimit().getStandardHours();
        }
        String duration = String.valueOf(hours);
        String note = String.valueOf(hours) + " " + context.getResources().getString(ResourceIds.elf_cycle_text);

        serializer.startTag(NAMESPACE, "driverstatus");
        XmlParserUtils.printTag(serializer, "time", time, NAMESPACE);
        XmlParserUtils.printTag(serializer, "duration", duration, NAMESPACE);
        XmlParserUtils.printTag(serializer, "driverEdited", false, NAMESPACE);
        XmlParserUtils.printTag(serializer, "status", status, NAMESPACE);
        XmlParserUtils.printTag(serializer, "location", "", NAMESPACE);
        XmlParserUtils.printTag(serializer, "note", note, NAMESPACE);
        serializer.endTag(NAMESPACE, "driverstatus");
    }

    /**
     * Writes one extra-field group with a fixed number of numbered rows: 6 for milesDriven, 5 for
     * shipmentOnTruck and 3 for shipmentUnloaded. Each value is looked up by a key built from a
     * prefix and the row number, e.g. row 3 of milesDriven reads "etState3".
     */
    private void writeExtraFields(ExtraFieldType type, IDriverDaily daily) throws IOException {
        Map<String, String> fields = daily.getFields();
        // The enum constant's name is the element name, so renaming a constant changes the XML.
        serializer.startTag(NAMESPACE, type.name());
        serializer.startTag(NAMESPACE, "fields");

        if (type == ExtraFieldType.milesDriven) {
            for (int row = 1; row <= 6; row++) {
                serializer.startTag(NAMESPACE, "field");
                serializer.attribute(NAMESPACE, "row", Integer.toString(row));
                XmlParserUtils.printTag(serializer, "code", fieldValue(fields, "etCode" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "state", fieldValue(fields, "etState" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "loaded", fieldValue(fields, "etLoaded" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "empty", fieldValue(fields, "etEmpty" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "routed", fieldValue(fields, "etRouted" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "fuel", fieldValue(fields, "etFuel" + row), NAMESPACE);
                serializer.endTag(NAMESPACE, "field");
            }
        }

        if (type == ExtraFieldType.shipmentOnTruck) {
            for (int row = 1; row <= 5; row++) {
                serializer.startTag(NAMESPACE, "field");
                serializer.attribute(NAMESPACE, "row", Integer.toString(row));
                XmlParserUtils.printTag(serializer, "orderNo", fieldValue(fields, "etOrder" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "weight", fieldValue(fields, "etWeight" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "from", fieldValue(fields, "etFrom" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "to", fieldValue(fields, "etTo" + row), NAMESPACE);
                serializer.endTag(NAMESPACE, "field");
            }
        }

        if (type == ExtraFieldType.shipmentUnloaded) {
            for (int row = 1; row <= 3; row++) {
                serializer.startTag(NAMESPACE, "field");
                serializer.attribute(NAMESPACE, "row", Integer.toString(row));
                XmlParserUtils.printTag(serializer, "orderNo", fieldValue(fields, "etSecondOrder" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "collect", fieldValue(fields, "etSecondCollectBilled" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "amount", fieldValue(fields, "etSecondAmountCollected" + row), NAMESPACE);
                XmlParserUtils.printTag(serializer, "mailed", fieldValue(fields, "etSecondMailedCollectedFrom" + row), NAMESPACE);
                serializer.endTag(NAMESPACE, "field");
            }
        }

        serializer.endTag(NAMESPACE, "fields");
        serializer.endTag(NAMESPACE, type.name());
    }

    /**
     * Returns the stored value, or an empty string when the key is absent; a key present with a
     * null value returns null.
     */
    private String fieldValue(Map<String, String> fields, String key) {
        if (fields.containsKey(key)) {
            return fields.get(key);
        }

        return "";
    }

    /**
     * Recap totals are computed from the start of the daily, using this writer's account.
     */
    private HosRecap computeRecap(IDriverDaily daily) {
        DateTime day = HosCalculator.getStartOfDay(daily);
        return new HosRecap(this, day);
    }
}

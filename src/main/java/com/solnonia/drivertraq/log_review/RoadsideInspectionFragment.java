/*
 * Shows one driver daily log for a roadside inspection: a header of carrier, driver, vehicle,
 * odometer and engine-hour details, a status grid, and one row per duty event. refresh is the
 * single rebuild path. It loads the daily for date, derives the day window and event list into
 * shared fields, then runs the arrow, header, grid and row updaters that read those fields.
 * refresh runs on resume, every 60 seconds from a Handler, on HOS engine changes, and after
 * ArrowClickListener moves date. View lookups in onCreateView come before any of these calls.
 */
package com.solnonia.drivertraq.log_review;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.checksum.ValueFormatter;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngineChangedListener;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.DailyRangeUtils;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.util.VtUtils;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.LocalDate;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class RoadsideInspectionFragment extends AccountFragment implements Handler.Callback, IHosEngineChangedListener {

    /**
     * Delay between timer ticks. handleMessage queues the next tick with this delay, so an open
     * event on today's log keeps growing on screen.
     */
    private static final Duration REFRESH_INTERVAL = Duration.standardSeconds(60);

    /**
     * Package-private so ArrowClickListener can step it. It is set in onCreate from the "editDate"
     * argument, or to today when none is given, and
     * retained instance state keeps it across configuration changes.
     */
    LocalDate date;

    /**
     * Re-read from AppPreferences on every refresh and applied to each row's debug group in
     * populateStatusRows.
     */
    private boolean showGpsDebug;

    /**
     * The callback is this fragment, so queued messages arrive at handleMessage on the Looper of
     * the thread that constructs the fragment.
     */
    private Handler refreshHandler = new Handler(this);

    private TextView logDateTV;
    private ImageButton leftArrowIB;
    private ImageButton rightArrowIB;
    private GridView statusGrid;
    private ViewGroup statusListContainer;
    /**
     * region and odometerUnits are read from user preferences only in onCreate. With a retained
     * instance they stay fixed for the fragment's lifetime.
     */
    private Region region;
    private OdometerUnits odometerUnits;
    private TextView puYmLegendTV;

    /**
     * Shared formatter for the odometer, engine-hour and coordinate strings of every status row.
     */
    private ValueFormatter hosEngineHelper = new ValueFormatter();
    /**
     * One instance serves both arrow buttons and tells them apart by view ID.
     */
    public DebouncedClickListener clickListener = new ArrowClickListener(this);
    /**
     * daily, hosList, certifyDay and endTime are written at the start of refresh and read by
     * populateDetails, updateGrid and populateStatusRows, so those methods rely on refresh having
     * set them first.
     */
    private IDriverDaily daily;
    private List<IDriverHos> hosList;
    /**
     * certifyDay is the start of the daily's day. endTime is either the current time (uncertified
     * today) or certifyDay plus one day.
     */
    private DateTime certifyDay;
    private DateTime endTime;

    private TextView carrierTV;
    private TextView coDriverIdTV;
    private TextView coDriverNameTV;
    private TextView currentLocationTV;
    private TextView diagnosticIndicatorTV;
    private TextView driverIdTV;
    private TextView cdlNumberTV;
    private TextView cdlStateTV;
    private TextView driverNameTV;
    private TextView eldIdTV;
    private TextView malfunctionIndicatorTV;
    private TextView eldManufacturerTV;
    private TextView exemptDriverStatusTV;
    private TextView milesTodayTV;
    private TextView periodStartTimeTV;
    private TextView printDateTV;
    private TextView recordDateTV;
    private TextView shippingIdTV;
    private TextView engineHoursTV;
    private TextView odometerTV;
    private TextView timeZoneTV;
    private TextView timeZoneOffsetTV;
    private TextView trailerIdTV;
    private TextView truckTractorIdTV;
    private TextView truckTractorVinTV;
    private TextView unidentifiedRecordsTV;
    private TextView usDotTV;

    /**
     * Prints 65 minutes as "01h 05m" and 45 minutes as "45m", because only the minutes field is
     * set to print when zero. Duration.toPeriod fills only time fields, so hours can exceed 24 and
     * seconds are dropped.
     */
    private PeriodFormatter durationFormatter = new PeriodFormatterBuilder()
        .minimumPrintedDigits(2).appendHours().appendSuffix("h ").printZeroAlways()
        .minimumPrintedDigits(2).appendMinutes().appendSuffix("m")
        .toFormatter();

    public static RoadsideInspectionFragment newInstance(final LocalDate date){
        final RoadsideInspectionFragment fragment = new RoadsideInspectionFragment();

        final Bundle b = new Bundle();
        // A null date is stored as an empty string, which onCreate turns into today.
        b.putSerializable("editDate", date == null ? "" : date.toString());
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
        region = getUserPreferences().getRegion();
        odometerUnits = getUserPreferences().getOdometerUnits();
        // Missing arguments are treated the same as an empty date.
        final String editDate = getArguments() == null ? "" : getArguments().getString("editDate", "");
        // A non-empty value must be in the yyyy-MM-dd form written by LocalDate.toString in
        // newInstance, otherwise LocalDate.parse throws.
        date = TextUtils.isEmpty(editDate) ? getHosAlgorithm().toLocalDate(DateTime.now()) : LocalDate.parse(editDate);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.roadside_inspection_fragment, container, false);

        logDateTV = view.findViewById(ViewIds.viewLogDateTV);
        leftArrowIB = view.findViewById(ViewIds.viewLogLeftArrowIB);
        rightArrowIB = view.findViewById(ViewIds.viewLogRightArrowIB);

        carrierTV = view.findViewById(ViewIds.carrier);
        coDriverIdTV = view.findViewById(ViewIds.coDriverId);
        coDriverNameTV = view.findViewById(ViewIds.coDriverName);
        currentLocationTV = view.findViewById(ViewIds.currentLocation);
        diagnosticIndicatorTV = view.findViewById(ViewIds.dataDiagnosticIndicators);
        driverIdTV = view.findViewById(ViewIds.driverId);
        cdlNumberTV = view.findViewById(ViewIds.driverLicenseNumber);
        cdlStateTV = view.findViewById(ViewIds.driverLicenseState);
        driverNameTV = view.findViewById(ViewIds.driverName);
        eldIdTV = view.findViewById(ViewIds.eldId);
        malfunctionIndicatorTV = view.findViewById(ViewIds.eldMalfunctionIndicators);
        eldManufacturerTV = view.findViewById(ViewIds.eldManufacturer);
        exemptDriverStatusTV = view.findViewById(ViewIds.exemptDriverStatus);
        milesTodayTV = view.findViewById(ViewIds.milesToday);
        periodStartTimeTV = view.findViewById(ViewIds.periodStartingTime);
        printDateTV = view.findViewById(ViewIds.printDisplayDate);
        recordDateTV = view.findViewById(ViewIds.recordDate);
        shippingIdTV = view.findViewById(ViewIds.shippingId);
        engineHoursTV = view.findViewById(ViewIds.startEndEngineHours);
        odometerTV = view.findViewById(ViewIds.startEndOdometer);
        timeZoneTV = view.findViewById(ViewIds.timeZone);
        timeZoneOffsetTV = view.findViewById(ViewIds.timeZoneOffset);
        trailerIdTV = view.findViewById(ViewIds.trailerId);
        truckTractorIdTV = view.findViewById(ViewIds.truckTractorId);
        truckTractorVinTV = view.findViewById(ViewIds.truckTractorVin);
        unidentifiedRecordsTV = view.findViewById(ViewIds.unidentifiedDriverRecords);
        usDotTV = view.findViewById(ViewIds.usDot);

        statusGrid = view.findViewById(ViewIds.statusGrid);
        statusListContainer = view.findViewById(ViewIds.linear_statusListView);
        puYmLegendTV = view.findViewById(ViewIds.puYmLegendTv);

        leftArrowIB.setOnClickListener(clickListener);
        rightArrowIB.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh the display
        refresh();
        // Queues the first timer tick. handleMessage keeps the chain going until cancelRefresh
        // runs in onPause.
        scheduleRefresh();
        // Once registered, engine changes trigger a full refresh through onHosEngineChanged.
        getHosEngine().addOnHosEngineChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every queued tick, so timed refreshes stop while the fragment is paused.
        cancelRefresh();
        getHosEngine().removeOnHistoryChangedListener(this);
    }

    /**
     * Package-private so ArrowClickListener can call it after changing date. The order matters:
     * daily, then certifyDay and endTime, then hosList, then the updaters that read them.
     */
    final void refresh() {
        showGpsDebug = AppPreferences.isDebug(getAppContext());
        logDateTV.setText(TimeUtil.formatLongDate(date));

        daily = getHosAlgorithm().getDaily(date);
        certifyDay = HosCalculator.getStartOfDay(daily);
        // A certified or past day uses a full day window, e.g. from the day's start to the same
        // time the next day. An uncertified today ends at the current time, so its last event runs
        // only up to the present.
        if (!daily.isCertified() && daily.isToday(getHosAlgorithm())) {
            endTime = DateTime.now();
        } else {
            endTime = certifyDay.plusDays(1);
        }
        // hosList holds the events HosHistory returns for this window. populateStatusRows clips
        // each event's start and end to the window.
        hosList = HosHistory.getEventsInInterval(getHosAlgorithm().getHosList(), certifyDay, endTime);

        // The legend is hidden first and shown only when buildNoteText returns text, so a day
        // without notes clears a legend left from a previous day.
        puYmLegendTV.setVisibility(View.GONE);
        Spanned puLegend = VtUtils.buildNoteText(getAppContext(), hosList);
        if (VtUtils.buildNoteText(getAppContext(), hosList) != null) {
            puYmLegendTV.setVisibility(View.VISIBLE);
            puYmLegendTV.setText(puLegend);
        }

        updateNavigationArrows();
        populateDetails();
        updateGrid();
        populateStatusRows();
    }

    /**
     * Fills the header fields from daily, the last event in hosList, account lookups and user
     * preferences. It must run after refresh has set daily and hosList.
     */
    private void populateDetails() {

        // Joda pattern for the period start time, e.g. a day starting at 06:00:00 prints as
        // 060000.
        String timeFormat = "HHmmss";
        String dateFormat = getString(ResourceIds.ri_date_format);
        DateTimeZone timezone = getUserPreferences().getHomeTerminalTimeZone();

        DateTime printTimestamp;
        // When the log is certified, the print date and offset come from the certification time in
        // the home terminal zone. Otherwise they come from the current time.
        if (daily.isCertified()) {
            printTimestamp = daily.getCertifyTimestamp().toDateTime(timezone);
        } else {
            printTimestamp = DateTime.now();
        }

        // start and end engine hours of the day
        Duration[] durations = DailyRangeUtils.getEngineHoursRange(getAccount(), daily);
        // Converts whole seconds to hours, e.g. 9000 s gives 2.5, which is printed with one
        // decimal at the engine hours field.
        double startEngHours = (double) durations[0].getStandardSeconds() / 3600;
        double endEngHours = (double) durations[1].getStandardSeconds() / 3600;

        List<String> trailerList = daily.getListOfTrailersUsed();
        // drop "None" when it follows other trailers in the list
        if (trailerList.indexOf("None") > 0) trailerList.remove("None");

        // determine start/end odometer and the total miles driven
        double[] odometers = DailyRangeUtils.getOdometerRange(getAccount(), daily);
        // 0.621371192 is the kilometre-to-mile ratio. Each end is rounded before subtracting, e.g.
        // 100.0 gives 62 and 250.0 gives 155, so milesToday is 93.
        long startOdo = Math.round(odometers[0] * 0.621371192);
        long endOdo = Math.round(odometers[1] * 0.621371192);
        long milesToday = endOdo - startOdo;
        // Requires hosList to hold at least one event; get on an empty list throws
        // IndexOutOfBoundsException. The last event supplies the diagnostic and malfunction
        // indicators.
        IDriverHistory lastHos = hosList.get(hosList.size() - 1);
        boolean unidentified = DriverDailyUtils.hasUnidentifiedDriving(getAccount(), daily);

        carrierTV.setText(daily.getCarrier());
        coDriverIdTV.setText(TextUtils.join(", ",
                DriverDailyUtils.getCoDriverUserIds(getAccount(), daily)));
        coDriverNameTV.setText(daily.getCoDriverName());
        currentLocationTV.setText(VtUtils.getLastKnownPositionName(getAppContext()));
        diagnosticIndicatorTV.setText(lastHos.isDiagnosticIndicator() ? "Yes" : "No");
        driverIdTV.setText(String.valueOf(daily.getUserId()));
        cdlNumberTV.setText(getUserPreferences().getCdlNumber());
        cdlStateTV.setText(getUserPreferences().getCdlIssuingState());
        driverNameTV.setText(daily.getDriverName());
        eldIdTV.setText(getString(ResourceIds.eld_id));
        malfunctionIndicatorTV.setText(lastHos.isMalfunctionIndicator() ? "Yes" : "No");
        eldManufacturerTV.setText(getString(ResourceIds.eld_provider));
        exemptDriverStatusTV.setText(getUserPreferences().isExemptDriver() ? "Yes" : "No");
        // Uses the default locale's grouping, e.g. 1234 prints as "1,234" in a US locale.
        milesTodayTV.setText(String.format(Locale.getDefault(), "%,d", milesToday));
        periodStartTimeTV.setText(daily.getStartTimeOfDay().toString(timeFormat));
        printDateTV.setText(printTimestamp.toString(dateFormat));
        recordDateTV.setText(daily.getDate().toString(dateFormat));
        shippingIdTV.setText(daily.getShippingDocsManifest());
        engineHoursTV.setText(String.format(Locale.getDefault(), "%,.1f - %,.1f", startEngHours, endEngHours));
        odometerTV.setText(String.format(Locale.getDefault(), "%,d - %,d", startOdo, endOdo));
        timeZoneTV.setText(timezone.toString());
        // The "ZZ" pattern prints the offset with a colon, e.g. -05:00, for the zone of
        // printTimestamp.
        timeZoneOffsetTV.setText(printTimestamp.toString("ZZ"));
        trailerIdTV.setText(TextUtils.join(", ", trailerList));
        truckTractorIdTV.setText(TextUtils.join(", ", daily.getListOfVehiclesUsed()));
        truckTractorVinTV.setText(TextUtils.join(", ", DriverDailyUtils.getVins(getAccount(), daily)));
        unidentifiedRecordsTV.setText(unidentified ? "Yes" : "No");
        usDotTV.setText(daily.getCarrierUsDotNumber());
    }

    private void updateGrid() {
        // Hands the freshly loaded daily to the grid, so the grid follows the same date as the
        // header and rows.
        statusGrid.setDriverDaily(daily).enableColorOverride().invalidate();
    }

    /**
     * Clears the container first, so each refresh replaces the rows instead of appending to them.
     * It then adds one row per hosList event, in list order.
     */
    private void populateStatusRows() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        statusListContainer.removeAllViews();

        for (IDriverHos hos : hosList) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly with addView.
            View view = inflater.inflate(LayoutIds.roadside_inspection_row, statusListContainer, false);
            LogRowViewHolder holder = new LogRowViewHolder(this, view);
            view.setTag(holder);
            statusListContainer.addView(view);

            // evaluate start and end times for the actual status event
            DateTime start = TimeUtil.laterOf(certifyDay, hos.getEventTime());
            DateTime end = TimeUtil.earlierOf(endTime, hos.getEndTimestamp());

            // isPcYm is true only for personal-conveyance events whose type is not 6. It is passed
            // to every formatter in this row.
            boolean isPcYm = hos.isPersonalConveyance() && hos.getEventType().getType() != 6;

            String odometerStr;
            String engineHoursStr;
            // Types 1, 2 and 3 show accumulated odometer and elapsed engine hours. Every other
            // type shows total odometer and engine hours through the large formatters.
            if (hos.getEventType().getType() == 1 ||
                    hos.getEventType().getType() == 2 ||
                    hos.getEventType().getType() == 3) {

                odometerStr = hosEngineHelper.formatMiles(hos.getAccumulatedOdometerKm(), isPcYm);
                engineHoursStr = hosEngineHelper.formatHours(hos.getElapsedEngineHours(), isPcYm);
            }
            else {
                odometerStr = hosEngineHelper.formatLargeMiles(hos.getOdometerKm(), isPcYm);
                engineHoursStr = hosEngineHelper.formatLargeHours(hos.getEngineHours(), isPcYm);
            }

            String durationStr;
            // A zero calcDuration leaves the column blank. Otherwise the printed value is the
            // clipped span from start to end, not calcDuration.
            if (hos.calcDuration().isEqual(Duration.ZERO)) {
                durationStr = "";
            } else {
                Duration duration = new Duration(start, end);
                durationStr = durationFormatter.print(duration.toPeriod());
            }

            boolean isActive = (hos.getRecordStatus() == RecordStatus.Active);
            // Edited or non-active records get a blue asterisk, rendered by Html.fromHtml.
            // Non-active records also append "/" and the status label, giving e.g.
            // "*EventLabel/StatusLabel".
            String statusPrefix = (hos.isDriverEdited() || !isActive) ? "<font color='#0000EE'>*</font>" : "";
            String recordStatus = (isActive) ? "" : "/" + hos.getRecordStatus().getLabel();
            String editType = statusPrefix + hos.getEventType().getLabel() + recordStatus;

            holder.durationTV.setText(durationStr);
            holder.engineHoursTV.setText(engineHoursStr);
            holder.eventTypeTV.setText(Html.fromHtml(editType));
            holder.locationTV.setText(hos.getLocation());
            holder.odometerTV.setText(odometerStr);
            holder.originTV.setText(hos.getRecordOrigin().name());
            holder.timeTV.setText(TimeUtil.formatTime12h(start));

            // distance since the last GPS fix, in the user's odometer units
            double distSinceGpsFix = VtUtils.convertDistance(hos.getDistanceLastGpsKm(), OdometerUnits.KILOMETERS, odometerUnits);

            // gps debugging fields, only visible when debugging is enabled
            holder.debugRowLL.setVisibility(showGpsDebug ? View.VISIBLE : View.GONE);
            holder.latitudeTV.setText(hosEngineHelper.formatSpecialValue(hos.getLatitude(), hos.isPersonalConveyance()));
            holder.longitudeTV.setText(hosEngineHelper.formatSpecialValue(hos.getLongitude(), hos.isPersonalConveyance()));
            // Printed with one decimal followed by the unit label, e.g. 3.25 becomes "3.3" plus
            // the label.
            holder.distSinceGpsFixTV.setText(String.format(Locale.getDefault(), "%.1f%s", distSinceGpsFix, odometerUnits.getLabel()));
        }
    }

    /**
     * The right arrow is disabled only when date is today. The left arrow stays enabled while date
     * is on or after earliestDate. For the USA earliestDate is today minus 6. Elsewhere it is
     * today minus 13, or minus 23 when today's daily has the oil well service permit.
     */
    private void updateNavigationArrows() {
        DateTime now = DateTime.now();
        // currentDaily is today's daily, not the viewed day's, so the permit check always reflects
        // today.
        IDriverDaily currentDaily = getHosAlgorithm().getDaily(now);

        if (date.isEqual(getHosAlgorithm().toLocalDate(now))) {
            rightArrowIB.setEnabled(false);
        } else {
            rightArrowIB.setEnabled(true);
        }

        LocalDate earliestDate;
        if (region == Region.USA) {
            earliestDate = getHosAlgorithm().toLocalDate(now).minusDays(6);
        } else {
            int prevDays = (HosRules.hasOilWellServicePermit(currentDaily)) ? 24 : 14;
            earliestDate = getHosAlgorithm().toLocalDate(now).minusDays(prevDays - 1);
        }

        if (date.isBefore(earliestDate)) {
            leftArrowIB.setEnabled(false);
        } else {
            leftArrowIB.setEnabled(true);
        }
    }

    /**
     * Removing pending messages with what 0 first keeps a single timer chain when onResume runs
     * more than once.
     */
    private void scheduleRefresh() {
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.getMillis());
    }

    private void cancelRefresh() {
        // A null token removes every queued callback and message, which ends the chain that
        // handleMessage keeps alive.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Each tick refreshes and then queues the next tick 60 seconds later.
        refresh();
        refreshHandler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.getMillis());
        return false;
    }

    @Override
    public void onHosEngineChanged(IHosAlgorithm hosEngine) {
        refresh();
    }
}

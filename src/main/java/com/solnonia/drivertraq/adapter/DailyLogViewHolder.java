/*
 * Binds one daily log to a card in the log list and gives each control on the card its own click
 * listener. bind() stores the row and fills the always-visible header: date range, certify state
 * and violations. It fills the expandable body only when the row is selected, and shows or hides
 * that body to match. The listeners read the current row through the package-visible row field.
 * They reach the activity, account, certify helper and selection listener through the adapter held
 * in context, so the holder must be bound before any click arrives. Inspection rows in the body
 * are rebuilt on every bind.
 */
package com.solnonia.drivertraq.adapter;

import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.util.DailyRangeUtils;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.VtUtils;
import com.solnonia.vtlib.util.ViolationCircleRenderer;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyLogViewHolder extends RecyclerView.ViewHolder {
    private View cardHeader;
    /**
     * Package-visible so that ExpandToggleListener and ExpandCollapseAnimation can resize, show
     * and hide it.
     */
    View expandableContent;
    private GridView gridView;
    private TextView carrierIdText;
    private TextView carrierDotNumberText;
    private TextView cycleText;
    private TextView distanceText;
    private TextView driverText;
    private TextView dateText;
    private TextView noInspectionsText;
    private TextView odometerBeginText;
    private TextView odometerEndText;
    private TextView manifestText;
    private TextView shipperCommodityText;
    private TextView startHourText;
    private TextView trailerIdText;
    private TextView truckIdText;
    private TextView violationText;
    /**
     * Package-visible so that CertifyToggleListener can set its checked state.
     */
    CheckBox selectCheckBox;
    private Button addInspectionButton;
    private Button certifyButton;
    private Button editFormButton;
    private Button editMilesButton;
    private Button editShipmentsButton;
    private Button recapButton;
    private ViewGroup inspectionListContainer;
    private LinearLayout violationsWrapper;
    private ViolationCircleRenderer violationBinder;

    /**
     * The item last passed to bind(). It is null until the first bind, and every listener on this
     * card reads it at click time.
     */
    DailyLogItem row;

    /**
     * The adapter shared by all holders. It supplies the activity, account, certify helper,
     * selection listener and list view.
     */
    final LogCardAdapter context;

    public DailyLogViewHolder(LogCardAdapter context, View view) {
        super(view);

        this.context = context;

        expandableContent = view.findViewById(ViewIds.expandableContent);
        cardHeader = view.findViewById(ViewIds.cardHeader);
        gridView = (GridView) view.findViewById(ViewIds.gridView);
        carrierIdText = (TextView) view.findViewById(ViewIds.editLogCarrierIdTV);
        carrierDotNumberText = (TextView) view.findViewById(ViewIds.editLogCarrierDotNumberTV);
        cycleText = (TextView) view.findViewById(ViewIds.cycleTV);
        distanceText = (TextView) view.findViewById(ViewIds.distanceTV);
        driverText = (TextView) view.findViewById(ViewIds.editLogDriverTV);
        dateText = (TextView) view.findViewById(ViewIds.logDateTV);
        noInspectionsText = (TextView) view.findViewById(ViewIds.noInspections);
        odometerBeginText = (TextView) view.findViewById(ViewIds.editLogOdometerBeginTV);
        odometerEndText = (TextView) view.findViewById(ViewIds.editLogOdometerEndTV);
        manifestText = (TextView) view.findViewById(ViewIds.editLogShippingDocsManifestTV);
        shipperCommodityText = (TextView) view.findViewById(ViewIds.editLogShippingDocsShipperCommodityTV);
        startHourText = (TextView) view.findViewById(ViewIds.startHourTV);
        trailerIdText = (TextView) view.findViewById(ViewIds.editLogTrailerIdTV);
        truckIdText = (TextView) view.findViewById(ViewIds.editLogTruckIdTV);
        violationText = (TextView) view.findViewById(ViewIds.tvViolation);
        selectCheckBox = (CheckBox) view.findViewById(ViewIds.selectLogCB);
        addInspectionButton = (Button) view.findViewById(ViewIds.addInspectionBT);
        certifyButton = (Button) view.findViewById(ViewIds.certifyBT);
        editFormButton = (Button) view.findViewById(ViewIds.editDriverLogFormBtn);
        editMilesButton = (Button) view.findViewById(ViewIds.editMilesDrivenBtn);
        editShipmentsButton = (Button) view.findViewById(ViewIds.editShipmentsBtn);
        recapButton = (Button) view.findViewById(ViewIds.recapBT);
        inspectionListContainer = (ViewGroup) view.findViewById(ViewIds.linear_inspectionListView);
        violationsWrapper = (LinearLayout) view.findViewById(ViewIds.llViolationsWrapper);

        violationBinder = new ViolationCircleRenderer();

        // Each listener is given this holder rather than a row. When the holder is recycled and
        // rebound, the same listener then acts on the new row.
        cardHeader.setOnClickListener(new ExpandToggleListener(this, context, view));
        gridView.setOnClickListener(new ViewLogClickListener(this, context));
        selectCheckBox.setOnClickListener(new CertifyToggleListener(this, context));
        addInspectionButton.setOnClickListener(new SelectFormTypeListener(this, context));
        editFormButton.setOnClickListener(new LogFormDialogListener(this, context));
        editShipmentsButton.setOnClickListener(new ShipmentChangeListener(this, context));
        editMilesButton.setOnClickListener(new MdtbsChangeListener(this, context));
        recapButton.setOnClickListener(new RecapDialogListener(this, context));
        certifyButton.setOnClickListener(new CertifyClickListener(this, context));
    }

    public void bind(DailyLogItem row) {
        this.row = row;
        this.bindSummary();
        // bindCycle fills the body only for selected rows, so collapsed rows skip the odometer
        // lookup and the inflating of inspection rows.
        bindCycle();

        // Both branches set visibility because holders are recycled, and a reused view may have
        // been left expanded or collapsed for another row.
        if (row.isSelected()) {
            this.expandableContent.setVisibility(View.VISIBLE);
        } else {
            this.expandableContent.setVisibility(View.GONE);
        }
    }

    private void bindSummary() {

        TypedValue typedValue = new TypedValue();
        Theme theme = context.activity.getTheme();
        // With resolveRefs set to true, typedValue.data ends up holding the resolved theme color
        // itself.
        theme.resolveAttribute(AttrRes.colorPrimaryDark, typedValue, true);
        int color = typedValue.data;
        IDriverDaily daily = row.getDaily();
        // Lighter header shade for certified logs
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Keeps 80% of the value's distance from full brightness, which lightens the shade. For
        // example, V=0.5 becomes 1-0.8*0.5=0.6, and V=1.0 stays 1.0.
        hsv[2] = 1.0F - 0.8F * (1.0F - hsv[2]); // value component
        int color2 = Color.HSVToColor(hsv);
        color = daily.isCertified() ? color2 : color;
        cardHeader.setBackgroundColor(color);
        LocalDate logDate = row.getDate();
        // The pattern gives the full weekday, short month and two-digit day, with a trailing space
        // so that any appended range is separated.
        String summaryFormat = "EEEE MMM dd ";
        String formattedDate = logDate.toString(summaryFormat);

        // For a log day that does not start at midnight, the header adds the day's window. For
        // example, a 6:00 start prints "6AM to " and then the next day at 5:59AM.
        if (!daily.getStartTimeOfDay().isEqual(LocalTime.MIDNIGHT)) {
            LocalTime dayStart = daily.getStartTimeOfDay();
            DateTimeFormatter dayStartHourFormat = DateTimeFormat.forPattern("ha");
            String dayStartHour = dayStartHourFormat.print(dayStart);
            DateTime endTime;
            // The end is the same time of day on the following date. One minute is then taken off
            // so that the label names the last minute inside this log day.
            endTime = logDate.plusDays(1).toDateTime(dayStart);
            String endTimeFormat = "EEE MMM dd h:mma ";
            DateTimeFormatter endTimeFormatter = DateTimeFormat.forPattern(endTimeFormat);
            endTime = endTime.minusMinutes(1);
            String endTimeStamp = endTimeFormatter.print(endTime);
            dayStartHour += " to " + endTimeStamp;
            formattedDate += dayStartHour;
        }

        // A certified log that carries driver edits made after certification gets "(Recertify)"
        // added to its header.
        if (daily.isCertified()) {
            boolean editedAfterCertify = DriverDailyUtils.hasDriverEdits(context.account.getHosAlg(), daily);

            if (editedAfterCertify) {
                formattedDate += " (Recertify)";
            }
        }

        dateText.setText(formattedDate);
        selectCheckBox.setChecked(row.isMarked());

        // An uncertified log is never left marked. Its box and row flag are cleared and the
        // listener is told on every bind of such a row.
        if (row.getDaily().isCertified() == false) {
            selectCheckBox.setChecked(false);
            row.setMarked(false);
            context.listener.onLogSelected(row);
        }
        this.bindCertifyButton();

        // The text is cleared first because a recycled holder may still show the previous row's
        // text. The default message appears only when the list is empty.
        this.violationText.setText("");

        if (row.getViolations().size() == 0) {
            this.violationText.setText(context.activity.getResources().getString(
                    ResourceIds.dl_violation_default));
        }

        // The circles are drawn from the same violations list into violationsWrapper.
        this.violationBinder.showViolations(row.getViolations(), violationsWrapper);
    }

    /**
     * Shows the dialog keyed by the daily's own date. The edit listeners call it when they are
     * used on a certified log.
     */
    public void showConfirmUncertifyDialog() {
        UncertifyLogDialog.newInstance(row.daily.getDate()).show(
                context.activity.getFragmentManager(),
                "ConfirmUncertifyDialog");
    }

    private void bindCertifyButton() {
        IDriverDaily daily = row.daily;
        // This is the same condition the click listeners use. When true, the button shows the
        // certify label and icon; otherwise it shows the continue-certify label with the uncertify
        // icon.
        boolean showCertify = !daily.isCertified()
                || DriverDailyUtils.hasDriverEdits(context.account.getHosAlg(), daily);
        String certifyText = showCertify ? context.activity.getResources().getString(
                ResourceIds.dl_certify_log) : context.activity.getResources().getString(
                ResourceIds.dl_continue_certify_log);
        this.certifyButton.setText(certifyText);
        int buttonDrawable = showCertify ? DrawableIds.ic_clipboard_check_white_24dp
                : DrawableIds.driver_log_uncertify;
        this.certifyButton.setCompoundDrawablesWithIntrinsicBounds(0, buttonDrawable, 0, 0);
    }

    /**
     * Fills the body only when row.selected is set; for an unselected row the body's views keep
     * their old contents. bind() calls it, and so does ExpandToggleListener right after flipping
     * the selection, so the body is filled before it expands.
     */
    final void bindCycle() {

        IDriverDaily daily = row.getDaily();

        if (row.selected) {
            // The cycle label is looked up for the region of the account's HOS algorithm.
            cycleText.setText(daily.getCycle(context.account.getHosAlg().getRegion()).getLabel());
            DateTime startDateTest = HosCalculator.getStartOfDay(daily);
            String formatLabel = context.activity.getResources().getString(
                    ResourceIds.el_start_hour_default);
            String timeFormat = context.activity.getResources().getString(
                    ResourceIds.el_start_hour_format);
            String startDateText = startDateTest.toString(timeFormat);
            // el_start_hour_default is a format string whose %s receives the day's start,
            // formatted with the el_start_hour_format pattern.
            formatLabel = String.format(formatLabel, startDateText);
            startHourText.setText(formatLabel);
            // setDriverDaily returns the grid, so invalidate() redraws it with the new daily.
            gridView.setDriverDaily(daily).invalidate();
            bindOdometerAndVehicle();
            bindInspections();
        }
    }

    private void bindOdometerAndVehicle() {

        IDriverDaily selectedDaily = row.getDaily();
        // The log is fetched again from the account's HOS algorithm by date. Every field below
        // comes from this copy, not from the row's daily.
        IDriverDaily correctLog = context.account.getHosAlg().getDaily(selectedDaily.getDate());
        driverText.setText(correctLog.getDriverName());

        OdometerUnits distanceUnits = context.account.getUserPrefs().getOdometerUnits();
        // The range holds the begin and end readings in kilometers. Each is converted to the
        // user's units and rounded on its own.
        double[] range = DailyRangeUtils.getOdometerRange(context.account, correctLog);
        double begin = VtUtils.convertDistance(range[0], OdometerUnits.KILOMETERS, distanceUnits);
        long beginOdometer = Math.round(begin);
        double end = VtUtils.convertDistance(range[1], OdometerUnits.KILOMETERS, distanceUnits);
        long endOdometer = Math.round(end);

        odometerBeginText.setText(String.valueOf(beginOdometer));
        odometerEndText.setText(String.valueOf(endOdometer));
        // The distance is the difference of the rounded readings. For example, 100.4 and 150.6 km
        // shown in kilometers become 100 and 151, which gives 51.
        long distanceTest = endOdometer - beginOdometer;
        String textFormat = "%s %s";
        // Shown as the number followed by the unit label, with one space between them.
        String formattedDistance = String.format(
                textFormat,
                distanceTest,
                distanceUnits.getLabel());
        distanceText.setText(formattedDistance);

        truckIdText.setText(correctLog.getVehicleId());
        trailerIdText.setText(correctLog.getTrailerId());
        carrierIdText.setText(correctLog.getCarrier());
        carrierDotNumberText.setText(correctLog.getCarrierUsDotNumber());

        manifestText.setText(correctLog.getShippingDocsManifest());
        shipperCommodityText.setText(correctLog.getShippingDocsShipperCommodity());
    }

    private void bindInspections() {
        // One provider is shared by every overflow listener created during this bind.
        InspectionProvider dao = new InspectionProvider(context.activity);
        IDriverDaily log = row.getDaily();

        if (row.getItems().size() > 0) {
            noInspectionsText.setVisibility(View.GONE);
        } else {
            noInspectionsText.setVisibility(View.VISIBLE);
        }

        // Rows from the previous bind are removed first; otherwise recycling would add a second
        // copy of each inspection.
        inspectionListContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(itemView.getContext());

        for (int i = 0; i < row.getItems().size(); ++i) {
            InspectionRecord item = (InspectionRecord) row.getItems().get(i);
            // Inflated with attachToRoot set to false so the container's layout params apply, then
            // added to the container explicitly on the next line.
            View view = inflater.inflate(
                    LayoutIds.drivertraq_driver_log_inspection_list_row_overflow,
                    inspectionListContainer,
                    false);
            inspectionListContainer.addView(view);
            TextView type = (TextView) view.findViewById(ViewIds.inspectionListType);
            TextView inspector = (TextView) view.findViewById(ViewIds.inspectionListInspector);
            TextView time = (TextView) view.findViewById(ViewIds.inspectionListTime);
            TextView status = (TextView) view.findViewById(ViewIds.inspectionListStatus);
            ImageButton overflow = (ImageButton) view.findViewById(ViewIds.inspectionOverflowMenuBtn);
            int tripLabel = item.getTripType().getResourceStringId();
            type.setText(view.getResources().getString(tripLabel));
            int inspectorLabel = item.getInspectorType().getResourceStringId();
            inspector.setText(view.getResources().getString(inspectorLabel));
            // Twelve-hour clock with zero-padded hour, minutes and seconds, plus the AM/PM marker.
            time.setText(item.getBeginTime().toString("hh:mm:ss a"));
            int statusLabel = item.getStatus().getResourceStringId();
            status.setText(view.getResources().getString(statusLabel));

            // Each overflow button gets its record and the day's log, so the menu can enable items
            // according to both certification states.
            overflow.setOnClickListener(new InspectionOverflowListener(this, item, dao, log));

            // Rows at odd indices (the second, fourth and so on) get the alternate background. The
            // others keep the layout's default, since every row is freshly inflated.
            if (i % 2 != 0) {
                view.setBackgroundResource(DrawableIds.list_view_odd_row);
            }
        }
    }

    /**
     * Forwards the record to the adapter listener's onViolationSelected. The overflow menu's
     * remove item calls this.
     */
    void notifyInspectionChanged(InspectionRecord inspection) {
        context.listener.onViolationSelected(inspection);
    }
}

/*
 * Shows the driver's daily logs as a list of cards, one per day from today backwards, and lets the
 * driver mark logs to email. The card list is built on first attach and kept across view
 * re-creation because the instance is retained. onCreateView wires the buttons, the adapter and a
 * loader over recent inspection records, which applyInspections groups onto cards by day. Each
 * resume reconciles the window length, applies HOS violations and fresh daily data, registers for
 * engine changes and starts a one-minute tick that shifts the window when the date changes.
 * Confirmation dialogs report back through onActivityResult under request codes 15 and 17.
 */
package com.solnonia.drivertraq.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngineChangedListener;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.form.model.Inspection.InspectionStatus;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.Inspection.TripType;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.InspectionTable;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.HosHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Displays the daily logs as cards.
 */
public class DriverLogsFragment extends AccountFragment implements LoaderManager.LoaderCallbacks<Cursor>, Handler.Callback, LogCardListener, IHosEngineChangedListener {

    /**
     * Period of the self-rescheduling tick in handleMessage; each tick checks whether the date has
     * moved on and redraws the cards.
     */
    private final static Duration refreshInterval = Duration.standardSeconds(60); // refresh daily log window
    private Button clearButton, emailButton;
    private TextView selectedLogText;
    private LogCardAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Guards onAttach so the card list is built only once; with a retained instance the field
     * keeps its value when the activity is re-created and the fragment reattaches.
     */
    private boolean initialized;
    /**
     * Cards ordered newest first: index 0 is today and each later index is one day earlier. Shared
     * with the adapter built in onCreateView, and replaced when shiftLogWindow rebuilds
     * everything.
     */
    private List<DailyLogItem> logItems;
    /**
     * The callback is this fragment, so every message, whatever its what value, lands in
     * handleMessage.
     */
    private Handler handler = new Handler(this);

    public static DriverLogsFragment newInstance() {
        DriverLogsFragment fragment = new DriverLogsFragment();
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        setRetainInstance(true);
        if (!initialized) {
            // the first time we attach, set our log items
            initialized = true;
            logItems = createDailyItems();
            // Today's card starts selected; index 0 holds today's card whenever the computed day
            // count is not negative.
            logItems.get(0).setSelected(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutIds.drivertraq_driver_logs_card_fragment, container, false);

        //button to check all certified logs to send them
        Button checkAllCertifiedLogsBT = (Button)view.findViewById(ViewIds.checkAllCertifiedLogsBT);
        checkAllCertifiedLogsBT.setOnClickListener(new CertifiedLogsClickListener(this));

        //button to clear the logs selected
        clearButton = (Button)view.findViewById(ViewIds.selectedLogClearBT);
        clearButton.setOnClickListener(new ClearSelectedClickListener(this));

        //button to send selected logs
        emailButton = (Button)view.findViewById(ViewIds.multipleLogEmailBTN);
        emailButton.setOnClickListener(new EmailLogsClickListener(this));

        //set up the recyclerview
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Built on logItems, which onAttach filled before any view exists, so the adapter starts
        // with the full card list.
        adapter = new LogCardAdapter(logItems, getActivity(), getAccount(), this);
        recyclerView = (RecyclerView)view.findViewById(ViewIds.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerView(recyclerView);

        //interface text
        selectedLogText = (TextView)view.findViewById(ViewIds.selectedLogTV);

        // Must follow the findViewById lookups above, since it writes to the selection text and
        // both buttons; it sets them from whatever logs are already marked.
        updateButtons();

        //get current inspections
        getLoaderManager().initLoader(0, null, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs first so the later steps work on the right set of cards: it rebuilds the list if
        // the cycle length has changed since the cards were made.
        refreshLogWindow();
        applyViolations(getHosAlgorithm().getHosList());
        refreshDailyData();
        getHosEngine().addOnHosEngineChangedListener(this);
        // Sends an immediate tick; handleMessage then reposts itself every refreshInterval until
        // onPause clears the queue.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        getHosEngine().removeOnHistoryChangedListener(this);
        // Passing null removes every pending message, which ends the self-rescheduling tick loop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // Request code given to the dialog in onViolationSelected.
            case 15: // confirm delete inspection dialog

                if (resultCode == Activity.RESULT_OK) {
                    InspectionProvider inspectionProvider = new InspectionProvider(getAppContext());

                    // Falls back to -1 when the result carries no id extra.
                    long id = data.getLongExtra("id", -1);

                    // Only set the rest state to deleting.
                    inspectionProvider.updateRestState(id, RestState.DELETING);
                }

                break;
            // Request code given to the dialog in showSelectAllDialog.
            case 17: // select all certified logs dialog
                if (resultCode == Activity.RESULT_OK) {
                    //if they accept, mark all the certified logs
                    refreshAfterDelete();
                }

                break;
            // Any other request code goes to the base class.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public android.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            case 0:

                // Only the columns applyInspections reads into an InspectionRecord.
                String[] projection = new String[]{
                        "_id",
                        "trip_type", "inspector_type",
                        "begin_time", "request_status"
                };

                IDriverDaily today = getHosAlgorithm().getDaily(DateTime.now());

                // Records for this user whose begin time falls from the start of the day 14 days
                // before today up to, but not including, the start of tomorrow, leaving out any in
                // the deleting rest state. With today starting on day D the range is [D-14 start,
                // D+1 start), fifteen days.
                String selection = "user_id=? and begin_time>= ? and begin_time< ? and rest_state<> ?";
                String[] selectionArgs = {
                        String.valueOf(getUserId()),
                        String.valueOf(HosCalculator.getStartOfDay(today).minusDays(14).getMillis()),
                        String.valueOf(HosCalculator.getStartOfDay(today).plusDays(1).getMillis()),
                        RestState.DELETING.name()
                };
                // Newest first, which is the order records keep within each card's list.
                String sortOrder = "begin_time DESC";

                loader = new CursorLoader(getAppContext(), InspectionTable.inspectionUri, projection, selection, selectionArgs, sortOrder);
                break;
        }

        // Null for any id other than 0; only loader 0 is started.
        return loader;
    }

    @Override
    public void onLoadFinished(android.content.Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(loader, data);
    }

    /**
     * Shared path for loader results: loader 0 fills each card's inspection list, and the adapter
     * is redrawn whatever the loader id.
     */
    public void onCursorLoaded(android.content.Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case 0:
                applyInspections(data);
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(android.content.Loader<Cursor> loader) {
    }


    /**
     * Handles a positive select-all answer: marks certified cards in the adapter, redraws, then
     * refreshes the count and buttons.
     */
    private void refreshAfterDelete() {
        adapter.markCertified();
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Counts cards whose current daily is certified; showSelectAllDialog shows a plain message
     * instead of the confirmation when this is zero.
     */
    private int countCertifiedLogs(){
        int count = 0;
        for (DailyLogItem log:adapter.getItems()) {
            count = log.getDaily().isCertified()?count+1:count;
        }
        return count;
    }

    /**
     * Rebuild the log items when the number of days in the log window changes.
     */
    private void refreshLogWindow() {
        DateTime now = DateTime.now();
        IDriverDaily daily = getHosAlgorithm().getDaily(now);

        // Expected number of past days in the window, from the current day's drive limits for the
        // algorithm's region.
        Days daysInWindow = daily.getDriveLimits(getHosAlgorithm().getRegion()).getCyclePeriod();
        // Past days the cards cover now, since the list holds today plus one card per earlier day;
        // 15 cards give 14.
        int days = adapter.getItemCount() -  1;

        // On a mismatch every card is rebuilt and the inspection loader restarted, because the new
        // cards hold no inspection records until applyInspections runs again.
        if (daysInWindow.getDays() != days){
            adapter.setItems(createDailyItems());
            getLoaderManager().restartLoader(0, null, this);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean shiftLogWindow() {
        if (adapter.getItemCount() > 0) {
            // Newest card, expected to be today's.
            DailyLogItem first = adapter.getItems().get(0);
            LocalDate today = getHosAlgorithm().toLocalDate(DateTime.now());
            // Positive when the newest card is older than today; 1 means the date has advanced by
            // exactly one day.
            int days = Days.daysBetween(first.getDate(), today).getDays();

            if (days == 1) {
                // check to see if the engine has moved on to a new day,
                // if so, shift the window accordingly.
                int index = adapter.getItemCount() - 1;

                // remove last item
                adapter.getItems().remove(index);
                // Removing the oldest card and inserting today's at the front keeps the card count
                // unchanged and lets the list animate just the two changes.
                adapter.notifyItemRemoved(index);

                // add a new item for today.
                DailyLogItem newFirst = createDailyItem(today);
                adapter.getItems().add(0, newFirst);
                adapter.notifyItemInserted(0);

                // True tells handleMessage the adapter was already notified.
                return true;
            } else if (Math.abs(days) >= 1) {
                // the first item is off by more than a day, recreate all the items
                logItems = createDailyItems();
                // A gap of two or more days, or a newest card dated after today, replaces both the
                // list and the adapter and points the RecyclerView at the new adapter.
                adapter = new LogCardAdapter(logItems, getActivity(), getAccount(), this);
                recyclerView.setAdapter(adapter);
                adapter.setRecyclerView(recyclerView);
                return true;
            }
        }

        // A gap of zero days means the window is current and nothing changed.
        return false;
    }

    private DailyLogItem createDailyItem(LocalDate date) {
        // Each card wraps the algorithm's daily for its date.
        IDriverDaily daily = getHosAlgorithm().getDaily(date);
        return new DailyLogItem(daily);
    }

    private List<DailyLogItem> createDailyItems() {
        List<DailyLogItem> items = new ArrayList<>();
        LocalDate today = getHosAlgorithm().toLocalDate(DateTime.now());
        IDriverDaily daily = getHosAlgorithm().getDaily(today);

        int days;

        // Window length in past days: the USA region takes the cycle period of today's drive
        // limits, otherwise 24 with an oil-well service permit and 14 without.
        if (getUserPreferences().getRegion() == Region.USA) {
            days = daily.getDriveLimits(getHosAlgorithm().getRegion()).getCyclePeriod().getDays();
        } else if (HosRules.hasOilWellServicePermit(daily)) {
            days = 24;
        } else {
            days = 14;
        }

        if (AppPreferences.isDebug(getAppContext())) {
            // Debug builds stretch the window to at least the configured retention period.
            days = Math.max(days, getResources().getInteger(IntegerRes.driver_daily_data_retention_days));
        }

        // The inclusive bound yields days + 1 cards, today first; with days = 14 the cards run
        // from today back to today minus 14.
        for (int i = 0;i <= days; i++) {
            DailyLogItem item = createDailyItem(today.minusDays(i));
            items.add(item);
        }

        return items;
    }

    /**
     * Dailies of marked cards, newest first as in the adapter; recomputed on each call.
     */
    private List<IDriverDaily> getSelectedLogs() {
        List<IDriverDaily> selectedLogs = new ArrayList<>();
        for (DailyLogItem dailyLogItem : adapter.getItems()) {
            if (dailyLogItem.isMarked()) {
                selectedLogs.add(dailyLogItem.getDaily());
            }
        }
        return selectedLogs;
    }

    /**
     * Action to send selected log to email
     */
    public void sendSelectedLogs(){
        // With nothing marked, an informational dialog is shown instead of starting the email.
        if (getSelectedLogs().size()>0) {
            DriverDailyUtils.emailDriverDailyLogs(getUserPreferences(), getSelectedLogs());
        }else {
            DialogFragment simpleMessageDialog = MessageDialogFragment.newInstance("No Selected Logs",
                    "Please select any daily logs to send.",
                    "Ok",
                    null);

            simpleMessageDialog.show(getActivity().getFragmentManager(), "NoSelectedLogs");
        }
    }

    /**
     * Apply violations from the HOS algorithm to the log cards.
     * @param allViolations the driver's HOS list.
     */
    private void applyViolations(List<IDriverHos> allViolations) {
        // The last card is the oldest day and the first card is today, so the interval spans from
        // the start of the oldest day to the start of the day after today; for 15 cards ending on
        // day D that is [D-14 start, D+1 start).
        IDriverDaily first = getHosAlgorithm().getDaily(logItems.get(logItems.size() - 1).getDate());
        IDriverDaily last = getHosAlgorithm().getDaily(logItems.get(0).getDate());
        DateTime firstStart = HosCalculator.getStartOfDay(first);
        DateTime lastEnd = HosCalculator.getStartOfDay(last).plusDays(1);
        List<IDriverViolation> violations = HosHistory.collectViolations(allViolations, new Interval(firstStart, lastEnd));
        Map<LocalDate, List<IDriverViolation>> itemViolations = new HashMap<>();

        for (IDriverViolation violation : violations) {
            // Grouped by the calendar date of the violation's timestamp, which is then matched
            // against each card's date.
            LocalDate date = violation.getTimestamp().toLocalDate();
            List<IDriverViolation> list = itemViolations.get(date);

            if (list == null) {
                list = new ArrayList<>();
                itemViolations.put(date, list);
            }

            list.add(violation);
        }

        for (DailyLogItem logItem : adapter.getItems()) {
            List<IDriverViolation> items = itemViolations.get(logItem.getDate());
            // Cards without violations get an empty list rather than null, so violations from an
            // earlier pass are always replaced.
            if (items == null) {
                items = new ArrayList<>();
            }
            logItem.setViolations(items);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Apply inspection records to the log cards.
     */
    @SuppressWarnings("unchecked")
    private void applyInspections(Cursor inspectionCursor) {
        // On an empty cursor the loop below does not run and every card gets an empty list.
        inspectionCursor.moveToFirst();
        // inspections keyed by the start of their day in millis
        android.support.v4.util.LongSparseArray inspectionMap = new android.support.v4.util.LongSparseArray();
        while (!inspectionCursor.isAfterLast()) {

            // valueOf throws IllegalArgumentException if a stored name matches no enum constant,
            // which would abort the whole pass.
            InspectionRecord inspection =
                    new InspectionRecord(
                            inspectionCursor.getLong(inspectionCursor.getColumnIndex("_id")),
                            TripType.valueOf(inspectionCursor.getString(inspectionCursor.getColumnIndex("trip_type"))),
                            InspectorType.valueOf(inspectionCursor.getString(inspectionCursor.getColumnIndex("inspector_type"))),
                            new DateTime(inspectionCursor.getLong(inspectionCursor.getColumnIndex("begin_time"))),
                            InspectionStatus.valueOf(inspectionCursor.getString(inspectionCursor.getColumnIndex("request_status")))
                    );

            // The lookup below builds its key with HosCalculator.getStartOfDay of the card's daily;
            // both must produce the same millis, or records will not reach their card.
            long start = getHosAlgorithm().toStartOfDayDateTime(inspection.getBeginTime()).getMillis();

            // Raw LongSparseArray, hence the unchecked casts; each value is the list of records
            // for one day, kept in cursor order.
            List<InspectionRecord> inspections = (List<InspectionRecord>) inspectionMap.get(start);
            if (inspections == null) {
                inspections = new ArrayList<>();
                inspectionMap.put(start, inspections);
            }

            inspections.add(inspection);
            inspectionCursor.moveToNext();
        }

        // Every card's list is replaced, so a card whose day has no records loses any it held
        // before.
        for (DailyLogItem logItem : adapter.getItems()) {
            List<InspectionRecord> inspectionRecords = (List<InspectionRecord>) inspectionMap.get(HosCalculator.getStartOfDay(getHosAlgorithm().getDaily(logItem.getDate())).getMillis());
            if (inspectionRecords == null) {
                inspectionRecords = new ArrayList<>();
            }
            logItem.setItems(inspectionRecords);
        }
    }

    /**
     * Pop up a dialog to confirm the selecting of all certified logs.
     */
    public void showSelectAllDialog(){

        // Zero certified cards gets a plain message; otherwise the confirmation targets this
        // fragment with request code 17, answered in onActivityResult.
        if (countCertifiedLogs() == 0) {
            DialogFragment simpleMessageDialog = MessageDialogFragment.newInstance("Could not select Logs",
                    "You have no certified logs at the moment.",
                    "Ok",
                    null);

            simpleMessageDialog.show(getActivity().getFragmentManager(), "NoSelectedLogs");
        } else {
            DialogFragment dialog = ButtonDialogFragment.newInstance("Select Logs", "Do you want to select all the certified logs?", null);
            dialog.setTargetFragment(this, 17);
            dialog.show(getActivity().getFragmentManager(), "SelectAllCertifiedLogs");
        }
    }

    /**
     * Clear the current selection of logs.
     */
    final void clearSelection() {
        adapter.clearMarks();
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /**
     * Update the selection count and the buttons' enabled state and icons based on the log selection.
     */
    private void updateButtons() {
        // Number of marked cards.
        selectedLogText.setText(String.valueOf(getSelectedLogs().size()));

        // Clear and email are enabled only while at least one log is marked; the blurred icons go
        // with the disabled state.
        if (getSelectedLogs().size() > 0) {
            clearButton.setEnabled(true);
            emailButton.setEnabled(true);

            clearButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.reset_icon, 0, 0);
            emailButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.driver_log_email, 0, 0);

        } else {
            clearButton.setEnabled(false);
            emailButton.setEnabled(false);

            clearButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.reset_icon_blur, 0, 0);
            emailButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.driver_log_email_blur, 0, 0);
        }

    }

    private void refreshDailyData() {
        // Replaces each card's daily with the algorithm's current one so certification and other
        // daily state follow the engine; callers redraw afterwards.
        for (DailyLogItem logItem : adapter.getItems()) {
            IDriverDaily daily = getHosAlgorithm().getDaily(logItem.getDate());
            logItem.setDaily(daily);
        }
    }

    /**
     * Asks for confirmation before deleting the given inspection; its id travels in the dialog's
     * bundle and request code 15 routes the answer to onActivityResult.
     */
    @Override
    public void onViolationSelected(InspectionRecord inspectionRecord) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", inspectionRecord.getId());

        DialogFragment dialog = ButtonDialogFragment.newInstance(
                getResources().getString(ResourceIds.insp_confirm_delete_title),
                getResources().getString(ResourceIds.insp_confirm_delete_message),
                bundle);

        dialog.setTargetFragment(this, 15);
        dialog.show(getActivity().getFragmentManager(), "ConfirmDeleteInspectionDialog");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A shift already notified the adapter of its own changes; otherwise every card is redrawn
        // so time-dependent content stays current.
        if (!shiftLogWindow()) {
            adapter.notifyDataSetChanged();
        }
        // Reposts itself, so the tick repeats every 60 seconds until onPause removes pending
        // messages.
        handler.sendEmptyMessageDelayed(0, refreshInterval.getMillis());
        return true;
    }

    @Override
    public void onHosEngineChanged(IHosAlgorithm engine) {
        // Re-applies the changed engine's violations and refreshes each card's daily before a
        // single redraw.
        applyViolations(engine.getHosList());
        refreshDailyData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLogSelected(DailyLogItem dailyLogItem) {
        // A card's selection changed, so the count and button state are refreshed.
        updateButtons();
    }
}

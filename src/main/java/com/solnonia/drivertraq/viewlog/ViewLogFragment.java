/*
 * Shows one day's driver log as a grid, an event list, violations, exceptions, co-driver, cycle
 * and start hour, with arrows to move between days. updateGrid reads the daily record and the full
 * HOS list from the algorithm, sets the period bounds and redraws each section. It runs on resume,
 * once a second through the handler, and on engine changes. List clicks go through
 * ViewLogSelectionTracker, which the grid also reads and which calls refresh to redraw the rows.
 * Edits open dialogs, and onActivityResult handles request codes 1 and 2.
 */
package com.solnonia.drivertraq.viewlog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.codec.DebouncedClickListener;
import com.solnonia.drivertraq.dialogs.AddExceptionDialog;
import com.solnonia.drivertraq.dialogs.EditNoteDialog;
import com.solnonia.drivertraq.dialogs.EditEventDialog;
import com.solnonia.drivertraq.dialogs.ReassignDrivingTimeDialog;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngineChangedListener;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.event.DriverHistoryEditor;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.util.NestedScrollView;
import com.solnonia.vtlib.util.TooltipHelper;
import com.solnonia.vtlib.util.ViolationCircleRenderer;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.SortedSet;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public class ViewLogFragment extends AccountFragment implements Handler.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ExpandableListView.OnGroupClickListener, ViewLogRefreshListener, IHosEngineChangedListener {

	boolean editEnabled;
	ExpandableListView logList;
	NestedScrollView scrollWrapper;
	/**
	 * periodStart and periodEnd are set by updateGrid; filterViolations builds its Interval from
	 * them, so it needs updateGrid to have run first.
	 */
	DateTime periodStart;
	DateTime periodEnd;
	LocalDate viewDate;
	Region region;
	ViewLogSelectionTracker selectionTracker;

	/**
	 * Delay between the self-repeating redraws scheduled through handler.
	 */
	private static final Duration refreshInterval = Duration.standardSeconds(1);
	private LinearLayout violationsLayout;
	private LinearLayout exceptionsLayout;
	private TextView exceptionText;
	private TextView exceptionLabel;
	private HosListAdapter logAdapter;
	private TextView violationText;
	/**
	 * Replaced on every updateGrid with the violations inside the current period.
	 */
	private List<IDriverViolation> violations = new ArrayList<IDriverViolation>();
	private TextView offDutyDeferralText;
	/**
	 * Set from AppPreferences.isDebug; when true, openHosEditDialog always opens the general edit
	 * dialog.
	 */
	private boolean restrictedMode;
	private Button editStatusButton;
	private CheckBox showAllEventsCheckBox;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private LinearLayout listLayout;
	/**
	 * Delivers the refresh messages back to handleMessage on this fragment.
	 */
	private Handler handler = new Handler(this);
	private DebouncedClickListener arrowClickListener = new DateArrowListener(this);
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);
	private SharedPreferences prefs;
	private GridView gridView;
	private ViolationCircleRenderer violationRenderer;
	private TooltipHelper tooltipBinder;
	private TextView puYmLegend;
	private TextView coDriversText;
	private TextView cycleText;
	private TextView dateText;
	private TextView startHourText;

	public static ViewLogFragment newInstance(LocalDate date) {
		ViewLogFragment fragment = new ViewLogFragment();
		Bundle args = new Bundle();
		// The date travels as a string; a null date becomes an empty string, which onCreate turns
		// into today.
		args.putSerializable("viewDate", date == null ? "" : date.toString());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only with a no-log exception for the day and region are types remapped: Driving becomes
	 * OnDuty, and WaitingAtSite or Sleeper become OffDuty. Every other type, and every type
	 * without the exception, is returned unchanged.
	 */
	public static EventType effectiveEventType(IDriverDaily daily, Region region, EventType raw) {
		if (HosRules.hasNoLogException(daily, region)) {
			if (raw == EventType.Driving) {
				return EventType.OnDuty;
			} else if (raw == EventType.WaitingAtSite || raw == EventType.Sleeper) {
				return EventType.OffDuty;
			}
		}
		return raw;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining keeps viewDate, the selection tracker and the handler across configuration
		// changes.
		setRetainInstance(true);
		String date = (String) getArguments().getSerializable("viewDate");
		// An empty argument means today, taken in the algorithm's own day boundaries; otherwise
		// the stored string is parsed back to a LocalDate.
		viewDate = TextUtils.isEmpty(date) ? getHosAlgorithm().toLocalDate(DateTime.now()) : LocalDate.parse(date);
		region = getUserPreferences().getRegion();
		editEnabled = getUserPreferences().isDriverEditEnabled();
		selectionTracker = new ViewLogSelectionTracker();
		prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
		tooltipBinder = new TooltipHelper();
		restrictedMode = AppPreferences.isDebug(getAppContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(LayoutIds.fragment_view_log, container, false);
		cycleText = (TextView) layout.findViewById(ViewIds.cycleTV);
		dateText = (TextView) layout.findViewById(ViewIds.viewLogDateTV);
		leftArrow = (ImageButton) layout.findViewById(ViewIds.viewLogLeftArrowIB);
		rightArrow = (ImageButton) layout.findViewById(ViewIds.viewLogRightArrowIB);
		startHourText = (TextView) layout.findViewById(ViewIds.startHourTV);
		coDriversText = (TextView) layout.findViewById(ViewIds.tvCoDrivers);
		exceptionLabel = (TextView) layout.findViewById(ViewIds.tvExceptionLbl);
		exceptionText = (TextView) layout.findViewById(ViewIds.tvException);
		violationText = (TextView) layout.findViewById(ViewIds.tvViolation);
		offDutyDeferralText = (TextView) layout.findViewById(ViewIds.tvOffDutyDeferral);
		scrollWrapper = (NestedScrollView) layout.findViewById(ViewIds.wrapperScroll);
		editStatusButton = (Button) layout.findViewById(ViewIds.editLogStatusChangeBTN);
		Button addExceptionButton = (Button) layout.findViewById(ViewIds.elfExceptionsBtn);

		// Both arrows share one debounced listener.
		leftArrow.setOnClickListener(arrowClickListener);
		rightArrow.setOnClickListener(arrowClickListener);
		editStatusButton.setOnClickListener(this);
		addExceptionButton.setOnClickListener(this);

		gridView = (GridView) layout.findViewById(ViewIds.gridView);
		listLayout = (LinearLayout) layout.findViewById(ViewIds.llListView);
		violationsLayout = (LinearLayout) layout.findViewById(ViewIds.llViolationsWrapper);
		exceptionsLayout = (LinearLayout) layout.findViewById(ViewIds.llExceptions);
		violationRenderer = new ViolationCircleRenderer();
		logList = (ExpandableListView) layout.findViewById(ViewIds.list);
		logList.setDividerHeight(2);
		logList.setGroupIndicator(null);
		logList.setClickable(true);
		logAdapter = new HosListAdapter(this, getActivity());
		logList.setAdapter(logAdapter);
		logList.setOnGroupClickListener(this);
		showAllEventsCheckBox = (CheckBox) layout.findViewById(ViewIds.showAllEvents);
		showAllEventsCheckBox.setChecked(getUserPreferences().showAllEvents());
		showAllEventsCheckBox.setOnCheckedChangeListener(this);
		puYmLegend = (TextView) layout.findViewById(ViewIds.puYmLegendTv);
		return layout;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Clearing first leaves at most one HOS flag set after this click.
		selectionTracker.reset();
		Object ele = logAdapter.getGroup(groupPosition);
		List<IDriverHos> localOpList = getHosAlgorithm().getHosList();

		// HOS rows are marked by their position in the full HOS list; any other group is an
		// Integer stored as the selected index.
		if (ele instanceof IDriverHos) {
			selectionTracker.markHosSelected(localOpList, (IDriverHos) ele);
		} else {
			selectionTracker.setSelectedIndex((Integer) ele);
		}
		selectionTracker.notifyListeners();
		// Returning true consumes the click, so the group does not expand or collapse.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws once before starting the once-a-second loop, so the screen is current as soon as
		// it resumes.
		updateGrid();
		scheduleRefresh();
		getHosEngine().addOnHosEngineChangedListener(this);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		selectionTracker.addListener(this);
		gridView.setHistorySelection(selectionTracker);
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelRefresh();
		getHosEngine().removeOnHistoryChangedListener(this);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		selectionTracker.removeListener(this);
		gridView.detachHistorySelection();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A repeated tap within the throttle window is ignored before any dialog opens.
		if (ClickThrottle.isDoubleClick()) return;

		IDriverDaily daily = getHosAlgorithm().getDaily(viewDate);

		if (id == ViewIds.editLogStatusChangeBTN) {
			// A certified day cannot be edited directly; both buttons offer to uncertify it
			// instead.
			if (!daily.isCertified()) {
				showHistoryChangeDialog();
			} else {
				showUncertifyDialog();
			}
		} else if (id == ViewIds.elfExceptionsBtn) {
			if (!daily.isCertified()) {
				AddExceptionDialog dialog = AddExceptionDialog.newInstance("Add Exception", viewDate);
				// Request code 1 is matched by case 1 in onActivityResult, which shows a
				// confirmation toast.
				dialog.setTargetFragment(this, 1);
				dialog.show(getActivity().getFragmentManager(), "AddException");
			} else {
				showUncertifyDialog();
			}
		}
	}

	private void showUncertifyDialog() {
		UncertifyLogDialog dialog = UncertifyLogDialog.newInstance(viewDate);
		dialog.show(getActivity().getFragmentManager(), "ConfirmUncertifyDialog");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(getActivity(), "Exception saved!", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if (resultCode == Activity.RESULT_OK) {
					// Defaults to -1 when the result has no history_to_delete extra.
					long historyId = data.getLongExtra("history_to_delete", -1L);
					new DriverHistoryEditor(getAccount()).deleteHistoryById(historyId);
					Toast.makeText(getActivity(), "Deleted event!", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	private void showHistoryChangeDialog() {
		EditEventDialog dialog = EditEventDialog.newInstanceForNewEvent(viewDate, null);
		dialog.show(getFragmentManager(), "HistoryChangeDialog");
	}

	// Lays out the exception summaries in rows that wrap at about half the screen width
	private void renderExceptions() {
		IDriverDaily daily = getHosAlgorithm().getDaily(viewDate);
		// The exception set shown depends on the user's region.
		EnumSet<HosException> hasExceptions = region == Region.USA ? HosException.usaExceptions(daily.getExceptions()) : HosException.canExceptions(daily.getExceptions());
		exceptionsLayout.removeAllViews();
		exceptionText.setVisibility(View.VISIBLE);
		LinearLayout horizontalLayout = new LinearLayout(getActivity());
		horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		boolean isFirst = true;
		int elementWidth = 0;
		int nonTextualMargin = 30;
		int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels;
		// Measuring with 0,0 (unspecified) gives the label's natural width.
		exceptionLabel.measure(0, 0);
		// Rows may use half the screen width minus the label, e.g. 1080 px screen and 120 px label
		// give 420 px.
		int availableWidth = (widthPixels / 2) - exceptionLabel.getMeasuredWidth();

		for (HosException hosException : hasExceptions) {
			TextView exceptionTextView = new TextView(getActivity());

			if (!isFirst) {
				TextView spacedelim = new TextView(getActivity());
				spacedelim.setText(",");
				spacedelim.measure(0, 0);
				elementWidth += spacedelim.getMeasuredWidth();
				horizontalLayout.addView(spacedelim);
			}

			exceptionTextView.setText(hosException.getSummary());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 0, 0);
			exceptionTextView.setLayoutParams(layoutParams);
			exceptionTextView.setGravity(Gravity.CENTER);
			exceptionTextView.setTextColor(ContextCompat.getColor(getAppContext(), ColorIds.Blue));
			tooltipBinder.attachTooltip(exceptionTextView, hosException.getDescription());
			exceptionTextView.measure(0, 0);
			elementWidth += 5;
			elementWidth += exceptionTextView.getMeasuredWidth();

			// The row wraps once its width reaches availableWidth - 30. Example: with 420
			// available, a row at 300 plus a 10 px comma, 5 px margin and 120 px text reaches 435,
			// which is over 390. The row, ending with the comma, is added, and a new row starts
			// with this text at width 120.
			if (elementWidth >= availableWidth - nonTextualMargin) {
				exceptionsLayout.addView(horizontalLayout);
				horizontalLayout = new LinearLayout(getActivity());
				horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				horizontalLayout.addView(exceptionTextView);
				elementWidth = exceptionTextView.getMeasuredWidth();
			} else {
				horizontalLayout.addView(exceptionTextView);
			}

			// The placeholder stays visible only when there are no exceptions.
			exceptionText.setVisibility(View.GONE);
			isFirst = false;
		}

		// The last row is always added, even when it is empty.
		exceptionsLayout.addView(horizontalLayout);
	}

	final void updateGrid() {
		IDriverDaily daily = getHosAlgorithm().getDaily(viewDate);
		IDriverDaily previous = getHosAlgorithm().getDaily(viewDate.minusDays(1));
		List<IDriverHos> hosHistory = getHosAlgorithm().getHosList();
		String defaultLogStartHourLabel = getResources().getString(ResourceIds.el_start_hour_default);
		String startHourFormat = getAppContext().getResources().getString(ResourceIds.el_start_hour_format);
		periodStart = HosCalculator.getStartOfDay(daily);

		// An uncertified current day ends now; any other day covers one full day from its start.
		if (!daily.isCertified() && daily.isToday(getHosAlgorithm())) {
			periodEnd = DateTime.now();
		} else {
			periodEnd = periodStart.plusDays(1);
		}

		List<IDriverHos> eventsInInterval = HosHistory.getEventsInInterval(hosHistory, periodStart, periodEnd);
		violations = HosHistory.collectViolations(eventsInInterval, new Interval(periodStart, periodEnd));
		dateText.setText(TimeUtil.formatLongDate(viewDate));
		cycleText.setText(daily.getCycle(getHosAlgorithm().getRegion()).getLabel());
		startHourText.setText(String.format(defaultLogStartHourLabel, periodStart.toString(startHourFormat)));

		// Day 1 when this day holds the off-duty deferral; Day 2 when the previous day holds it;
		// hidden otherwise.
		if (daily.getCanOffDutyDeferral() != null) {
			offDutyDeferralText.setVisibility(View.VISIBLE);
			offDutyDeferralText.setText(String.format(getResources().getString(ResourceIds.dl_off_duty_deferral), "Day 1"));
		} else if (previous.getCanOffDutyDeferral() != null) {
			offDutyDeferralText.setVisibility(View.VISIBLE);
			offDutyDeferralText.setText(String.format(getResources().getString(ResourceIds.dl_off_duty_deferral), "Day 2"));
		} else {
			offDutyDeferralText.setVisibility(View.GONE);
		}

		puYmLegend.setVisibility(View.GONE);
		Spanned s = VtUtils.buildNoteText(getAppContext(), eventsInInterval);

		// The legend appears only when note text exists for the events in the period.
		if (VtUtils.buildNoteText(getAppContext(), eventsInInterval) != null) {
			puYmLegend.setVisibility(View.VISIBLE);
			puYmLegend.setText(s);
		}

		// showViolations must run after violations is reassigned above.
		updateArrows();
		updateGridDaily();
		showCoDriver(daily);
		updateAdapter(eventsInInterval);
		showViolations();
		renderExceptions();
		editStatusButton.setEnabled(editEnabled);

		if (!editEnabled) {
			editStatusButton.setTextColor(ContextCompat.getColor(getAppContext(), ColorIds.Silver));
		}
	}

	private void showCoDriver(IDriverDaily daily) {
		// A null or blank co-driver name shows the default string.
		if (daily.getCoDriverName() == null || TextUtils.isEmpty(daily.getCoDriverName().trim())) {
			coDriversText.setText(getResources().getString(ResourceIds.dl_violation_default));
		} else {
			coDriversText.setText(daily.getCoDriverName());
		}
	}

	private void showViolations() {
		violationText.setText("");

		// An empty list shows the default text; the renderer still runs, with the empty list.
		if (violations.size() == 0) {
			violationText.setText(getResources().getString(ResourceIds.dl_violation_default));
		}

		renderViolations(violations, violationsLayout);
	}

	private void updateGridDaily() {
		IDriverDaily daily = getHosAlgorithm().getDaily(viewDate);
		gridView.setDriverDaily(daily).invalidate();

		// A certified day disables the list layout.
		if (daily.isCertified()) {
			disableList();
		}
	}

	private void updateAdapter(List<IDriverHos> list) {
		logAdapter.rebuildList(list);
	}

	private void disableList() {
		listLayout.setEnabled(false);
	}

	public void updateArrows() {
		IDriverDaily daily = getHosAlgorithm().getDaily(viewDate);
		int histDays;

		// The history depth for the arrows is the USA cycle length in days, 24 with an oil-well
		// service permit, and 14 otherwise.
		if (getUserPreferences().getRegion() == Region.USA) {
			histDays = daily.getDriveLimits(getHosAlgorithm().getRegion()).getCyclePeriod().getDays();
		} else if (HosRules.hasOilWellServicePermit(daily)) {
			histDays = 24;
		} else {
			histDays = 14;
		}

		// The right arrow is disabled on today, so there are no future days.
		if (viewDate.isEqual(getHosAlgorithm().toLocalDate(DateTime.now()))) {
			rightArrow.setEnabled(false);
		} else {
			rightArrow.setEnabled(true);
		}

		LocalDate currentDate = viewDate;
		LocalDate todayDate = getHosAlgorithm().toLocalDate(DateTime.now());

		// With histDays 14, the left arrow is still enabled at today minus 13 days and disabled at
		// today minus 14, the oldest reachable day.
		if (currentDate.isBefore(todayDate.minusDays(histDays - 1))) {
			leftArrow.setEnabled(false);
		} else {
			leftArrow.setEnabled(true);
		}
	}

	private void scheduleRefresh() {
		// Removing pending messages first keeps repeated resumes from starting a second loop.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, refreshInterval.getMillis());
	}

	private void cancelRefresh() {
		// Passing null drops every pending message, which ends the loop kept up by handleMessage.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Each message redraws and schedules the next, so the loop lasts until cancelRefresh runs.
		// Returning false lets the Handler's own handleMessage run as well.
		updateGrid();
		handler.sendEmptyMessageDelayed(0, refreshInterval.getMillis());
		return false;
	}

	/**
	 * Keeps, in the set's order, the violations whose timestamp falls in the period: start
	 * included, end excluded.
	 */
	List<IDriverViolation> filterViolations(SortedSet<IDriverViolation> allViolations) {
		List<IDriverViolation> periodViolations = new ArrayList<IDriverViolation>();
		Interval period = new Interval(periodStart, periodEnd);

		for (IDriverViolation violation : allViolations) {
			if (period.contains(violation.getTimestamp())) {
				periodViolations.add(violation);
			}
		}

		return periodViolations;
	}

	@Override
	public void onHosEngineChanged(IHosAlgorithm algo) {
		updateGrid();
	}

	@Override
	public void refresh() {
		logAdapter.notifyDataSetChanged();
	}

	final void renderViolations(List<IDriverViolation> violations, LinearLayout parent) {
		violationRenderer.showViolations(violations, parent);
	}

	/**
	 * Auto-recorded driving events open the reassign dialog, annotate-only types open the note
	 * dialog, and all others open the general editor. Restricted mode skips the first two.
	 */
	void openHosEditDialog(IDriverHos hos) {
		if (!restrictedMode && hos.getRecordOrigin() == RecordOrigin.Auto && hos.getEventType().isDrivingType()) {
			ReassignDrivingTimeDialog dialog = ReassignDrivingTimeDialog.newInstance(hos.getId());
			dialog.show(getFragmentManager(), "ReassignDrivingTime");
		} else if (!restrictedMode && hos.getEventType().isAnnotateEditOnly()) {
			EditNoteDialog dialog = EditNoteDialog.newInstance(hos.getId());
			dialog.show(getFragmentManager(), "AnnotateEvent");
		} else {
			EditEventDialog dialog = EditEventDialog.newInstanceForEditEvent(viewDate, hos.getId());
			dialog.show(getFragmentManager(), "HistoryChangeDialog");
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		if (checkBox.getId() == showAllEventsCheckBox.getId()) {
			// The show-all-events choice is saved to user preferences.
			getUserPreferences().setShowAllEvents(isChecked);
		}
	}

	boolean isExceptionType(EventType type) {
		int eventType = type.getType();
		int code = type.getCode();
		// True for types 1, 4, 5 and 8, and for type 3 with a nonzero code; type 3 with code 0 is
		// false.
		return eventType == 1 || (eventType == 3 && code != 0) || eventType == 4 || eventType == 5 || eventType == 8;
	}
}

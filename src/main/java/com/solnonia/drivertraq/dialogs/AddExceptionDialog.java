/*
 * Lets the driver choose hours-of-service exceptions for one day's driver daily and give a reason
 * for them, and in debug mode also edit cycle, cargo, day start hour and co-driver, or delete the
 * day's events. onAttach reads the date argument, and onCreateDialog loads that day's daily and
 * builds the views. populateFields then copies the daily into the views and fills a working set of
 * selected exceptions, which the item-click listener, the list adapter and the save listener read
 * and change. The save listener may open a confirmation whose result returns to onActivityResult;
 * confirmAndClose then writes the daily, records remark events and requests a sync. While the
 * dialog is resumed, a model observer reports newer stored versions of the daily through
 * onVersionChanged, which reloads every field.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.rule.HosRules;
import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.event.DriverHistoryEditor;
import com.solnonia.vtlib.event.RemarkEvent;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Used in Driver Options to handle selection of day cycle exceptions.
 */

public class AddExceptionDialog extends BaseDrivertraqDialog implements AdapterView.OnItemSelectedListener,
		VersionListener {

	/**
	 * Watches the loaded daily for newer stored versions and calls onVersionChanged; it is
	 * registered only between onResume and onPause.
	 */
	private ModelObserver<IDriverDaily> dailySaver;
	private ListView exceptionList;
	/**
	 * Exceptions offered in the list for the user's region; list positions follow this set's
	 * iteration order, and setOilFieldChecked relies on that.
	 */
	private EnumSet<HosException> visibleExceptions;
	/**
	 * Working set of checked exceptions, shared with the item-click listener, the list adapter and
	 * the save listener; it starts as the daily's stored exceptions and is written back to the
	 * daily only in saveChanges.
	 */
	EnumSet<HosException> selectedExceptions = EnumSet.noneOf(HosException.class);
	/**
	 * Stops the stored exceptions from being added again on top of the user's edits when the
	 * fields are repopulated on a retained instance.
	 */
	private boolean exceptionsLoaded;
	EditText remarksEt;
	IDriverDaily driverDaily;
	Region region;
	LocalDate selectedDate;

	private Spinner cycleSpinner;
	private Spinner cargoSpinner;
	private Spinner startHourSpinner;
	private EditText coDriverEt;

	private BaseModelProvider<IDriverDaily> dailyProvider;

	private AdapterView.OnItemClickListener itemClickListener = new ExceptionItemClickListener(this);

	/**
	 * Receives the answer to the oil-field cycle warning that the item-click listener shows.
	 */
	ButtonResultListener exceptionChangeListener = new ExceptionChangeListener(this);

	/**
	 * The date is stored as a serializable argument so that onAttach can read it again after the
	 * fragment is recreated; the title is read later, in onCreateDialog.
	 */
	public static AddExceptionDialog newInstance(String title, LocalDate date) {
		AddExceptionDialog dialog = new AddExceptionDialog();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putSerializable("date", date);
		dialog.setArguments(b);
		return dialog;
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
		// The region here comes from the HOS algorithm, while loadExceptionList picks the visible
		// exceptions from the region stored in user preferences.
		region = getHosAlgorithm().getRegion();
		selectedDate = (LocalDate) getArguments().getSerializable("date");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the working selection and the loaded flag across
		// configuration changes.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup parent = new LinearLayout(getActivity());
		View view = inflater.inflate(LayoutIds.dialog_driver_option_add_exception, parent, false);

		driverDaily = getHosAlgorithm().getDaily(selectedDate);
		dailyProvider = new DriverDailyDao(getAppContext());
		dailySaver = new ModelObserver<IDriverDaily>(getAppContext().getContentResolver(), dailyProvider, driverDaily,
				this);

		exceptionList = (ListView) view.findViewById(ViewIds.lvExceptions);
		exceptionList.setOnItemClickListener(this.itemClickListener);
		remarksEt = (EditText) view.findViewById(ViewIds.etExceptionRemarks);

		// The debug-only views are assigned only here, so populateFields and saveChanges test the
		// same debug flag before they touch them.
		if (AppPreferences.isDebug(getActivity())) {
			((LinearLayout) view.findViewById(ViewIds.dvOptionRulesLl)).setVisibility(View.VISIBLE);
			cycleSpinner = (Spinner) view.findViewById(ViewIds.dvOptionCycleTypeSp);
			cargoSpinner = (Spinner) view.findViewById(ViewIds.dvOptionCargoTypeSp);
			startHourSpinner = (Spinner) view.findViewById(ViewIds.dvOptionStartHourOfDay);
			coDriverEt = (EditText) view.findViewById(ViewIds.dvOptionCoDriverEt);

			View deleteAllEventsBtn = view.findViewById(ViewIds.deleteAllEventsBtn);
			deleteAllEventsBtn.setOnClickListener(new DeleteAllEventsClickListener(this));
		}

		populateFields();

		String title = getArguments().getString("title");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Both buttons get null listeners here; onStart replaces the positive button's listener so
		// that a blocked or unconfirmed save leaves the dialog open.
		builder.setTitle(title)
				.setView(view)
				.setNegativeButton(ResourceIds.dialog_cancel, null)
				.setPositiveButton(ResourceIds.default_dialog_button_ok,

						null);
		return builder.create();
	}

	private void populateFields() {
		if (AppPreferences.isDebug(getAppContext())) {
			coDriverEt.setText(driverDaily.getCoDriverName());

			populateCycleSpinner();

			populateCargoSpinner();

			populateStartHourSpinner();
		}

		remarksEt.setText(driverDaily.getExceptionRemarks());

		loadExceptionList();
	}

	private void populateCycleSpinner() {
		ArrayAdapter<Cycle> adapter = new ArrayAdapter<Cycle>(getActivity(), android.R.layout.simple_spinner_item);
		Cycle[] cycles = Cycle.values();
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.addAll(cycles);
		cycleSpinner.setAdapter(adapter);

		// If the daily's cycle matches none of the values, the spinner stays on its first item.
		Cycle cycle = driverDaily.getCycle(region);
		for (int i = 0; i < cycles.length; i++) {
			if (cycle == cycles[i]) {
				cycleSpinner.setSelection(i);
			}
		}
	}

	private void populateCargoSpinner() {
		ArrayAdapter<Cargo> cargoAdapter = new ArrayAdapter<Cargo>(getActivity(), android.R.layout.simple_spinner_item);
		Cargo[] cargos = Cargo.values();
		cargoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cargoAdapter.addAll(cargos);
		cargoSpinner.setAdapter(cargoAdapter);

		Cargo cargo = driverDaily.getCargo();
		for (int i = 0; i < cargos.length; i++) {
			if (cargo == cargos[i]) {
				cargoSpinner.setSelection(i);
			}
		}
	}

	private void populateStartHourSpinner() {
		ArrayAdapter<CharSequence> startHourAdapter = ArrayAdapter.createFromResource(getActivity(),
				ArrayResourceIds.hos_start_hour_options, android.R.layout.simple_spinner_item);
		startHourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startHourSpinner.setAdapter(startHourAdapter);

		// The spinner position is used as the hour, so the resource array must list hours from 0
		// upward; a 06:00 day start selects position 6, and saveChanges turns position 6 back into
		// 06:00.
		int startHour = driverDaily.getStartTimeOfDay().getHourOfDay();
		startHourSpinner.setSelection(startHour);
	}

	@Override
	public void onStart() {
		super.onStart();

		// set Save and Cancel buttons click listeners
		AlertDialog dialog = (AlertDialog) getDialog();
		// The dialog's buttons exist only after the dialog has been shown, so the listeners are
		// attached here rather than in onCreateDialog.
		if (dialog != null) {
			Button save = dialog.getButton(Dialog.BUTTON_POSITIVE);
			Button cancel = dialog.getButton(Dialog.BUTTON_NEGATIVE);
			save.setOnClickListener(new ExceptionSaveClickListener(this, this));
			cancel.setOnClickListener(new ExceptionCancelClickListener(this));
		}
	}

	/**
	 * Looks for a WaitingAtSite event in the one-day window that begins at the daily's start of
	 * day; with a 06:00 start, events from 06:00 that day to 06:00 the next day are checked.
	 */
	final boolean hasWaitingAtSite() {
		List<IDriverHos> eventList = getHosAlgorithm().getHosList();
		DateTime from = HosCalculator.getStartOfDay(driverDaily);
		DateTime to = from.plusDays(1);
		List<IDriverHos> newEventList = HosHistory.getEventsInInterval(eventList, from, to);
		for (IDriverHos hos : newEventList) {
			if (hos.getEventType() == EventType.WaitingAtSite) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles the results of the confirmation dialogs: the WaitingAtSite
	 * warning and the request to delete all events of the day.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 is set by ExceptionSaveClickListener. Declining leaves the dialog open and
		// re-checks the Oil Field Operations box.
		case 1:
			// Confirmation of the WaitingAtSite warning shown on save
			if (resultCode == android.app.Activity.RESULT_OK) {
				// user accepted the warning
				confirmAndClose();
			} else {
				setOilFieldChecked(true);
			}
			break;
		case 2:
			// confirmation to delete all the events for day
			if (resultCode == android.app.Activity.RESULT_OK) {
				// delete all events for the day
				DriverHistoryEditor hex = new DriverHistoryEditor(getAccount());
				// Events are deleted only when the user confirms the warning.
				hex.deleteHistoryForDay(driverDaily);
			}
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means version callbacks reach the dialog
		// only while it is in the foreground.
		dailySaver.register();
	}

	@Override
	public void onPause() {
		super.onPause();
		dailySaver.unregister();
	}

	@Override
	public void onDestroyView() {
		// keep the retained dialog from being dismissed when the view is destroyed
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/**
	 * Save the exceptions selected, with the remarks. This will create a
	 * remarks event
	 * 
	 */
	final void confirmAndClose() {
		// Saving runs before the target fragment is told RESULT_OK, so the caller already sees the
		// updated daily when it reacts.
		saveChanges();
		if (getTargetFragment() != null) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), android.app.Activity.RESULT_OK, null);
		}
		if (getDialog() != null) {
			getDialog().dismiss();
		}
	}

	final void setOilFieldChecked(boolean checked) {
		// Precondition: OilFieldOperations must be in visibleExceptions. getChildAt counts only
		// the rows currently on screen, so the adapter position is offset by the first visible one.
		if (checked) {
			selectedExceptions.add(HosException.OilFieldOperations);
		} else {
			selectedExceptions.remove(HosException.OilFieldOperations);
		}
		int position = new ArrayList<HosException>(visibleExceptions).indexOf(HosException.OilFieldOperations);
		// Example: if OilFieldOperations is at position 5 and rows from position 3 are on screen,
		// child 2 is updated; if its row is off screen, v is null and getView sets the box from
		// selectedExceptions when the row scrolls back in.
		View v = exceptionList.getChildAt(position - exceptionList.getFirstVisiblePosition());
		if (v != null) {
			CheckBox cbException = (CheckBox) v.findViewById(ViewIds.cbException);
			cbException.setChecked(checked);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	private void saveChanges() {
		// Example: if the stored exceptions are {A, B} and the selected ones are {B, C}, then
		// added is {C} and removed is {A}.
		EnumSet<HosException> cycleExceptionsAdded = EnumSet.copyOf(selectedExceptions);
		cycleExceptionsAdded.removeAll(driverDaily.getExceptions());

		EnumSet<HosException> cycleExceptionsRemoved = EnumSet.copyOf(driverDaily.getExceptions());
		cycleExceptionsRemoved.removeAll(selectedExceptions);

		if (AppPreferences.isDebug(getAppContext())) {
			Cycle cycle = (Cycle) cycleSpinner.getSelectedItem();
			Cargo cargo = (Cargo) cargoSpinner.getSelectedItem();
			Region region = HosRules.regionOf(cycle);
			int startHour = startHourSpinner.getSelectedItemPosition();
			String coDriver = coDriverEt.getText().toString();
			driverDaily.setCycle(cycle);
			driverDaily.setCargo(cargo);
			driverDaily.setCoDriverName(coDriver);
			driverDaily.setStartTimeOfDay(new LocalTime(startHour, 0));

			// User preferences follow the edited values only when the selected date is today, as
			// the HOS algorithm's local date gives it.
			if (getHosAlgorithm().toLocalDate(DateTime.now()).equals(selectedDate)) {
				getUserPrefs().setCycle(cycle);
				getUserPrefs().setCargo(cargo);
				getUserPrefs().setRegion(region);
				getUserPrefs().setStartTimeOfDay(new LocalTime(startHour, 0));
			}
		}

		if (cycleExceptionsAdded.size() > 0) {
			/* Update Remark Event */
			final String TEXT_ADDED = "Added ";
			String exceptionItemList = TEXT_ADDED + TextUtils.join(", ", cycleExceptionsAdded);
			// Produces text such as "Added A, B exceptions" or "Added A exception".
			String exceptionItem = exceptionItemList + (cycleExceptionsAdded.size() > 1 ? " exceptions" : " exception");
			RemarkEvent remarksEv = new RemarkEvent(getAccount(), VbusMonitor.getLatestData(), exceptionItem);
			remarksEv.createHistory();
		}

		if (cycleExceptionsRemoved.size() > 0) {
			/* Update Remark Event */
			final String TEXT_ADDED = "Removed ";
			String exceptionItemList = TEXT_ADDED + TextUtils.join(", ", cycleExceptionsRemoved);
			String exceptionItem = exceptionItemList + (cycleExceptionsRemoved.size() > 1 ? " exceptions" : " exception");
			RemarkEvent remarksEv = new RemarkEvent(getAccount(), VbusMonitor.getLatestData(), exceptionItem);
			remarksEv.createHistory();
		}

		// The daily takes the whole working set only after both differences have been computed
		// from its old exceptions; computing them after this line would always give empty sets.
		driverDaily.setExceptions(selectedExceptions);

		String remarks = remarksEt.getText().toString();
		driverDaily.setExceptionRemarks(remarks);

		/* Now save dailyToEdit */
		DriverDailyUtils.saveDriverDaily(getAccount(), driverDaily);

		/* Update the UserSettings with the latest exceptions */
		getUserPrefs().setHosExceptions(selectedExceptions);

		/* Send Incremental Sync to update Server */
		SyncRequester.getInstance(getAppContext()).requestFullSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
	}

	private void loadExceptionList() {
		// Any region other than USA falls back to the Canadian exception set.
		if (getUserPrefs().getRegion() == Region.USA) {
			visibleExceptions = HosException.getUsaExceptions();
		} else {
			visibleExceptions = HosException.getCanExceptions();
		}
		// The stored exceptions are added only on the first load, so a retained working set keeps
		// the user's edits. onVersionChanged clears the set and resets the flag first.
		if (!exceptionsLoaded) {
			selectedExceptions.addAll(driverDaily.getExceptions());
			exceptionsLoaded = true;
		}

		// A new adapter is built on each load, so the rows always reflect the current visible set
		// and selection.
		ArrayAdapter<HosException> listAdapter = new ExceptionListAdapter(this, new ArrayList<HosException>(
				visibleExceptions));
		exceptionList.setAdapter(listAdapter);
	}

	@Override
	public void onVersionChanged(long modelId, long newVersion) {
		// The reloaded daily replaces the one being edited, so later saves write over this newer
		// version.
		driverDaily = dailyProvider.findById(modelId);

		// A newer version of the driver daily was loaded. Inform the user
		// that the display will be changing.
		MessageDialogFragment.newInstance("Driver Daily Updated",
				"A more recent version of this driver daily has been downloaded. The display will now update.", "OK",
				null).show(getFragmentManager(), null);

		// Checkbox changes that were not saved are discarded in favour of the downloaded daily.
		selectedExceptions.clear();
		exceptionsLoaded = false;
		populateFields();
	}
}

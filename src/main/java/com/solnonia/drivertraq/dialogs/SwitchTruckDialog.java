/*
 * Lets the driver pick the vehicle and trailer for one log day and records the change. onAttach
 * creates the content resolver and asset manager that onCreateDialog then uses. onCreateDialog
 * reads the arguments, chooses spinners or auto-complete fields by asset count, and starts
 * LoadAssetsTask to fill the shared lists. onStart wires the buttons to the package's listener
 * classes, which reach the package-private fields directly. While resumed, AssetChangeObserver
 * reloads assets when the table changes. The instance is retained, so the selection, adapters and
 * running task survive view re-creation.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.VehiclesUsedUtil;
import com.solnonia.drivertraq.switchtruck.AssetArrayAdapter;
import com.solnonia.hoslib.model.IAsset;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogListener;
import com.solnonia.vtlib.event.RemarkEvent;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.Inspection.TripType;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.InspectionHelper;
import com.solnonia.vtlib.util.VtUtils;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class SwitchTruckDialog extends BaseDrivertraqDialog implements View.OnTouchListener {
    /**
     * Both adapters wrap vehicleList and trailerList, which LoadAssetsTask refills in place.
     */
    AssetArrayAdapter vehicleAdapter;
    AssetArrayAdapter trailerAdapter;
    /**
     * True while LoadAssetsTask runs, so a rebuilt view can show the loading text again.
     */
    boolean loadingAssets;
    Spinner vehicleSpinner;
    Spinner trailerSpinner;
    private AutoCompleteTextView vehicleAutoComplete;
    private AutoCompleteTextView trailerAutoComplete;
    List<IAsset> vehicleList;
    List<IAsset> trailerList;

    AssetManager assetManager;
    /**
     * The current selection. AssetSelectedListener sets it in spinner mode, and
     * validateManualEntry sets it from typed names.
     */
    Asset vehicle;
    Asset trailer;
    TextView loadingText;
    /**
     * Replaced by AssetChangeObserver on each asset change, and cancelled by OkClickListener.
     */
    LoadAssetsTask loadTask;
    /**
     * onCreateDialog decides this and LoadAssetsTask reads it; it decides which widgets are shown
     * and which validation runs.
     */
    boolean useSpinners = true;
    IDriverDaily daily;
    LocalDate editDate;
    private ContentResolver contentResolver;

    private MessageDialogListener listener;

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AssetSelectedListener(this);
    private ContentObserver contentObserver = new AssetChangeObserver(this, new Handler());

    public static SwitchTruckDialog newInstance(boolean showManageButton, LocalDate editDate, boolean promptInspectVehicle, DialogActionType dialogActionType) {
        SwitchTruckDialog dialog = new SwitchTruckDialog();

        Bundle args = new Bundle();
        // Missing values get defaults: SWITCH for the action and today's date for the edit date.
        // The stored date is therefore never null here.
        args.putString("actionType", (dialogActionType == null) ? DialogActionType.SWITCH.name() : dialogActionType.name());
        args.putString("editDate", (editDate == null) ? LocalDate.now().toString() : editDate.toString());
        args.putBoolean("promptInspectVehicle", promptInspectVehicle);
        args.putBoolean("showManageButton", showManageButton);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        contentResolver = activity.getContentResolver();
        assetManager = new AssetManager(getAccount());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retaining the instance keeps the fields below across configuration changes, which is why
        // adapters and the task are created only when absent.
        setRetainInstance(true);
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_switchtruck, null);

        DialogActionType dialogActionType = EnumParser.parseEnum(DialogActionType.class, getArguments().getString("actionType"), DialogActionType.SWITCH);
        boolean showManageButton = getArguments().getBoolean("showManageButton");
        String editDateStr = getArguments().getString("editDate");
        // An empty date falls back to the HOS algorithm's idea of today; newInstance always stores
        // one, so this covers arguments built elsewhere.
        editDate = TextUtils.isEmpty(editDateStr) ? getHosAlgorithm().toLocalDate(DateTime.now()) : LocalDate.parse(editDateStr);
        daily = getHosAlgorithm().getDaily(editDate);

        // Large fleets use auto-complete fields instead of spinners
        useSpinners = assetManager.getAssetCount() <= 250L;

        // Adapters and their lists are built once per retained instance; rebuilt views reuse them,
        // along with any rows already loaded.
        if (trailerAdapter == null) {
            trailerList = new ArrayList<>();
            trailerAdapter = new AssetArrayAdapter(getActivity(), R.layout.switchtruck_spinner_item, trailerList);
            trailerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        if (vehicleAdapter == null) {
            vehicleList = new ArrayList<>();
            vehicleAdapter = new AssetArrayAdapter(getActivity(), R.layout.switchtruck_spinner_item, vehicleList);
            vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        loadingText = (TextView) v.findViewById(R.id.switchTruckLoading);
        // Shows the indicator again if a load that started before the view was rebuilt is still
        // running.
        loadingText.setVisibility(loadingAssets ? View.VISIBLE : View.GONE);

        trailerSpinner = (Spinner) v.findViewById(R.id.trailerNameSpinner);
        vehicleSpinner = (Spinner) v.findViewById(R.id.vehicleNameSpinner);

        trailerAutoComplete = (AutoCompleteTextView) v.findViewById(R.id.trailerNameACT);
        vehicleAutoComplete = (AutoCompleteTextView) v.findViewById(R.id.vehicleNameACT);

        // Only one pair of input widgets is visible: spinners or auto-complete fields.
        trailerAutoComplete.setVisibility(useSpinners ? View.GONE : View.VISIBLE);
        vehicleAutoComplete.setVisibility(useSpinners ? View.GONE : View.VISIBLE);
        trailerSpinner.setVisibility(useSpinners ? View.VISIBLE : View.GONE);
        vehicleSpinner.setVisibility(useSpinners ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogActionType.getTitleRes())
                .setView(v)
                .setPositiveButton(dialogActionType.getButtonRes(), null);

        // The manage button needs both the caller's flag and a fleet or asset admin user.
        if (showManageButton) {
            if (VtUtils.isFleetOrAssetAdmin(getUserPrefs())) {
                builder.setNeutralButton(R.string.st_dialog_manage_button, null);
            }
        }

        if (isCancelable()) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }

        // A selection that survived re-creation is kept; otherwise the assets recorded on the
        // daily are used.
        vehicle = vehicle == null ? assetManager.getVehicleForDaily(daily) : vehicle;
        trailer = trailer == null ? assetManager.getTrailerForDaily(daily) : trailer;

        if (useSpinners) {
            vehicleSpinner.setAdapter(vehicleAdapter);
            vehicleSpinner.setOnItemSelectedListener(itemSelectedListener);

            trailerSpinner.setAdapter(trailerAdapter);
            trailerSpinner.setOnItemSelectedListener(itemSelectedListener);
        } else {
            trailerAutoComplete.setAdapter(trailerAdapter);
            // Suggestions appear after one typed character.
            trailerAutoComplete.setThreshold(1);
            // A touch clears an error background left by validateManualEntry.
            trailerAutoComplete.setOnTouchListener(this);

            vehicleAutoComplete.setAdapter(vehicleAdapter);
            vehicleAutoComplete.setThreshold(1);
            vehicleAutoComplete.setOnTouchListener(this);

            // The fields start out holding the current asset names, or empty when none is set.
            setSelectedAssetNames();
        }

        // The load starts only once per retained instance; later reloads come from
        // AssetChangeObserver.
        if (loadTask == null) {
            loadTask = new LoadAssetsTask(this);
            loadTask.execute();
        }

        return builder.create();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false lets the field still handle the touch normally, such as focus and
        // typing.
        view.setBackgroundResource(R.drawable.edit_text_style);
        return false;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private void setSelectedAssetNames() {
        trailerAutoComplete.setText(trailer == null ? "" : trailer.getName());
        vehicleAutoComplete.setText(vehicle == null ? "" : vehicle.getName());
    }

    final void selectCurrentAssets() {
        // A null choice selects row 0, which for trailers is the no-asset entry added by
        // LoadAssetsTask. Matching relies on Asset equality with the loaded rows.
        int vhIdx = vehicle == null ? 0 : vehicleList.indexOf(vehicle);
        int trIdx = trailer == null ? 0 : trailerList.indexOf(trailer);

        // Selecting with animation also fires AssetSelectedListener, so vehicle and trailer are
        // set again from the chosen rows.
        vehicleSpinner.setSelection(vhIdx, true);
        trailerSpinner.setSelection(trIdx, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();
        // Dialog buttons exist only after the AlertDialog is shown, so the listeners are attached
        // here rather than in onCreateDialog.
        if (d != null) {
            Button switchButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancelButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button okButton = d.getButton(DialogInterface.BUTTON_NEUTRAL);

            switchButton.setOnClickListener(new SwitchClickListener(this));
            cancelButton.setOnClickListener(new SwitchTruckCancelClickListener(this));
            okButton.setOnClickListener(new OkClickListener(this));
        }
    }

    final void validateAndSwitch() {
        // The spinner path requires only a vehicle; the trailer spinner always has a row, with
        // no-asset first.
        if (vehicle == null) {
            ErrorDialogFragment.newInstance("Please Select Vehicle").show(getActivity().getFragmentManager(), "ErrorSelectVehicle");
        } else {
            saveChanges();
        }
    }

    final void validateManualEntry() {
        // Names are trimmed, so input of only spaces counts as empty.
        String vehicleName = vehicleAutoComplete.getText().toString().trim();
        String trailerName = trailerAutoComplete.getText().toString().trim();

        if (TextUtils.isEmpty(vehicleName)) {
            // The red background stays until the field is touched; onTouch resets it.
            vehicleAutoComplete.setBackgroundResource(R.drawable.edit_text_error_style);
            ErrorDialogFragment.newInstance("Please enter vehicle name.").show(getActivity().getFragmentManager(), "ErrorSelectVehicle");
            return;
        } else {
            // The typed name must match an existing vehicle; the lookup result replaces any
            // earlier selection.
            vehicle = assetManager.getAssetByName(vehicleName, AssetType.VEHICLE);
            if (vehicle == null) {
                vehicleAutoComplete.setBackgroundResource(R.drawable.edit_text_error_style);
                ErrorDialogFragment.newInstance("Provided vehicle name doesn't exist. Please enter correct vehicle name.")
                        .show(getActivity().getFragmentManager(), "ErrorSelectVehicle");
                return;
            }
        }

        if (TextUtils.isEmpty(trailerName)) {
            // An empty trailer field means no trailer rather than an error.
            trailer = AssetManager.noAsset;
        } else {
            trailer = assetManager.getAssetByName(trailerName, AssetType.TRAILER);
            if (trailer == null) {
                // Typing the no-asset entry's own name, in any case, also selects no trailer.
                if (trailerName.equalsIgnoreCase(AssetManager.noAsset.getName())) {
                    trailer = AssetManager.noAsset;
                }
            }
        }

        if (trailer == null) {
            trailerAutoComplete.setBackgroundResource(R.drawable.edit_text_error_style);
            ErrorDialogFragment.newInstance("Provided trailer name doesn't exist. Please enter correct trailer name.")
                    .show(getActivity().getFragmentManager(), "ErrorSelectVehicle");
            return;
        } else {
            saveChanges();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyForDescendants is false, so only changes reported on the exact asset URI reach the
        // observer.
        contentResolver.registerContentObserver(AssetTable.assetUri, false, contentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        contentResolver.unregisterContentObserver(contentObserver);
    }

    private void saveChanges() {
        // The assets recorded on the daily are the baseline; comparing against them decides what
        // changed.
        Asset oldVehicle = assetManager.getVehicleForDaily(daily);
        Asset oldTrailer = assetManager.getTrailerForDaily(daily);

        boolean vehicleChanged = false;
        boolean trailerChanged = false;

        // The remark builds up as, for example, "Switched vehicle T1 to vehicle T2, trailer A to
        // trailer B".
        StringBuilder remarkSb = new StringBuilder("Switched ");

        if (!vehicle.equals(oldVehicle)) {
            vehicleChanged = true;
            // The new vehicle's name moves to the front of the daily's list of vehicles used.
            daily.setListOfVehiclesUsed(VehiclesUsedUtil.moveToFront(daily.getListOfVehiclesUsed(), vehicle.getName()));

            String oldName = oldVehicle == null ? "" : oldVehicle.getName();
            remarkSb.append("vehicle ").append(oldName).append(" to vehicle ").append(vehicle.getName());
        }

        // A trailer is set in the preferences while the daily has none
        String tId = getUserPrefs().getTrailerId();
        // True when the preferences name a trailer other than empty or "None" while the daily has
        // no trailer. This forces the trailer branch even if the selection equals the recorded
        // trailer.
        boolean noTrailerCase = (!TextUtils.isEmpty(tId) && !tId.equals("None") && oldTrailer.equals(AssetManager.noAsset));

        if (!trailer.equals(oldTrailer) || noTrailerCase) {
            trailerChanged = true;

            daily.setListOfTrailersUsed(VehiclesUsedUtil.moveToFront(daily.getListOfTrailersUsed(), trailer.getName()));

            String oldName = oldTrailer == null ? "" : oldTrailer.getName();
            remarkSb.append(vehicleChanged ? ", " : "").append("trailer ").append(oldName).append(" to trailer ").append(trailer.getName());
        }

        if (vehicleChanged || trailerChanged) {
            // Only today's log changes the active truck. Past days just get their daily and remark
            // updated.
            if (daily.isToday(getAccount().getHosAlg())) {
                // Selecting the truck for the current day.
                getUserPrefs().setVehicleAssetId(vehicle.getId());
                getUserPrefs().setTrailerAssetId(trailer.getId());
                getUserPrefs().setTruckId(vehicle.getName());
                getUserPrefs().setTrailerId(trailer.getName());
                DriverDailyUtils.updateDriverDailyFromPrefs(getAccount());
                assetManager.syncCoDrivers();
                SyncRequester.getInstance(getAppContext()).requestUserPreferenceSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
                showPostSwitchDialog();
            } else {
                // Remarks for other days name the log date, such as " for Jan 05, 2020 log".
                remarkSb.append(" for ").append(daily.getDate().toString("MMM dd, yyyy")).append(" log");
            }

            // The remark is recorded as a history event with the latest vehicle-bus data.
            RemarkEvent remark = new RemarkEvent(getAccount(), VbusMonitor.getLatestData(), remarkSb.toString());
            remark.createHistory();

            // The daily is saved only when something changed; the dialog closes in every case.
            DriverDailyUtils.saveDriverDaily(getAccount(), daily);
            Toast.makeText(getAppContext(), "Changes saved", Toast.LENGTH_LONG).show();
        }
        getDialog().dismiss();
    }

    private void showPostSwitchDialog() {
        // Stored inspection-form choices are reset first, so a later inspection starts from
        // defaults for the new truck.
        clearFormPreferences();

        IDriverDaily todaysLog = getHosAlgorithm().getDaily(DateTime.now());

        // If inspections for the current vehicle and trailer are already found on today's log, no
        // prompt or message is shown.
        if (InspectionHelper.loadInspectionsForVehicleAndTrailer(getUserPrefs(), todaysLog) != null) return;

        ButtonResultListener listener = new InspectionPromptListener(this);

        // Depending on the caller's flag, the user is either offered an inspection or just told
        // the switch worked.
        if (getArguments().getBoolean("promptInspectVehicle")) {
            ButtonDialogFragment d = ButtonDialogFragment.newInstance(
                    "Switch Truck",
                    "Switch truck successful. \nWould you like to perform a vehicle inspection?",
                    getResources().getString(R.string.dialog_yes),
                    getResources().getString(R.string.dialog_no),
                    null
            );

            d.setListener(listener);
            d.show(getFragmentManager(), "ConfirmInspectVehicle");
        } else {
            MessageDialogFragment d = MessageDialogFragment.newInstance(
                    "Switch Truck",
                    "Switch truck successful.",
                    getResources().getString(android.R.string.yes),
                    null
            );

            // Uses the listener given through setListener, which may be null.
            d.setListener(this.listener);
            d.show(getFragmentManager(), "SwitchSuccessfulMessage");
        }
    }

    final boolean isCurrentlyDriving() {
        IDriverHistory lastEvent = getHosEngine().getHosAlg().getLastHosDuty();
        IVtAccount pcVehicle = getApp().findDrivingCoDriver();
        // Counts as driving if the last HOS duty event is Driving or any co-driver is found
        // driving.
        return lastEvent.getEventType() == EventType.Driving || pcVehicle != null;
    }

    private void clearFormPreferences() {
        Context context = getAppContext();

        SharedPreferences prefs = context.getSharedPreferences("com.solnonia.drivetraq.form", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Sets form server ids to -1, the inspector to DRIVER, the trip to PRE_TRIP and the custom
        // forms to empty. apply writes them asynchronously.
        editor.putInt("last_selected_vehicle_form_server_id", -1);
        editor.putInt("last_selected_trailer_form_server_id", -1);
        editor.putString("last_inspector_type", InspectorType.DRIVER.name());
        editor.putString("last_trip_type", TripType.PRE_TRIP.name());
        editor.putStringSet("last_selected_custom_forms", new HashSet<String>());

        editor.apply();
    }

    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }
}

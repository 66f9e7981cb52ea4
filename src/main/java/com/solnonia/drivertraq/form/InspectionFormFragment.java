/*
 * Drives the inspection screen for a single duty day. It picks the vehicle and trailer inspection
 * forms for the assets assigned to that day, records trip and inspector type, and lists the day's
 * inspections through a cursor loader. onAttach resolves the day from the "editDate" argument and
 * attaches the PDF and reverse-geocode helper fragments. onCreate requests a sync and reads the
 * assigned assets, which onCreateView needs for its fixed setup order: loadForms, loadPreferences,
 * refreshHeader, refreshAssets, updateStartButton and then the loader. One content observer is
 * registered in onResume and unregistered in onPause, and onPause also saves the current
 * selections. Helper listener classes hold this fragment and call its package-private fields and
 * methods, so those members make up the shared state.
 */
package com.solnonia.drivertraq.form;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.codec.ReverseGeocodeFragment;
import com.solnonia.drivertraq.dialogs.DialogActionType;
import com.solnonia.drivertraq.dialogs.FormSelectionDialog;
import com.solnonia.drivertraq.dialogs.FormSelectionListener;
import com.solnonia.drivertraq.dialogs.SwitchTruckDialog;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.switchtruck.EquipmentActivity;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.dialogs.MessageDialogListener;
import com.solnonia.vtlib.form.certifiedlog.PdfGenerationFragment;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.form.model.FormField;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.Inspection.InspectionStatus;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.Inspection.TripType;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.perform.InspectAreasActivity;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.provider.AccountPropertyTable;
import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.provider.FormTable;
import com.solnonia.vtlib.provider.InspectionTable;
import com.solnonia.vtlib.provider.MediaFormTable;
import com.solnonia.vtlib.provider.UserPreferenceTable;
import com.solnonia.vtlib.provider.UserTable;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountListFragment;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.InspectionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class InspectionFormFragment extends AccountListFragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, View.OnTouchListener, MessageDialogListener {

    /**
     * These keys store the enum name() of the last inspector and trip type in a private
     * preferences file. loadPreferences turns them back into enums with valueOf, so only names
     * written by onPause should be stored here.
     */
    private static final String PREF_KEY_LAST_INSPECTOR_TYPE = "last_inspector_type";
    private static final String PREF_KEY_LAST_TRIP_TYPE = "last_trip_type";
    private static final String PREFS_NAME = "com.solnonia.drivetraq.form";
    /**
     * These ids route results. LOADER_ID names the inspection list loader, and each REQUEST_CODE
     * value below picks one branch in onActivityResult, so the values must stay distinct from one
     * another.
     */
    private static final int LOADER_ID = 1;
    private static final int REQUEST_CODE_DELETE_CARD = 2;
    private static final int REQUEST_CODE_GEOCODE_FRAGMENT = 5;

    private RadioButton preTripRadio, postTripRadio, adHocRadio;
    private RadioButton driverInspectorRadio, mechanicInspectorRadio, otherInspectorRadio;

    IDriverDaily driverDaily;
    InspectionProvider inspectionDataSource;
    private FormProvider formDataSource;
    PdfGenerationFragment pdfFragment;
    List<Form> vehicleForms, trailerForms;
    private FormAdapter vehicleAdapter, trailerAdapter;
    Spinner vehicleSpinner, trailerSpinner;
    private AssetManager assetResolver;
    Asset vehicleAsset;
    /**
     * Starts as the noAsset sentinel rather than null. restoreSelections, updateStartButton and
     * showPendingFormDialogs compare against it with equals to decide whether a trailer form is
     * needed at all.
     */
    Asset trailerAsset = AssetManager.noAsset;
    private Form vehicleForm;
    private Form trailerForm;
    String address;
    /**
     * Latitude and longitude stay NaN until the geocode fragment returns RESULT_OK.
     */
    double latitude = Double.NaN;
    double longitude = Double.NaN;
    /**
     * These flags are set by refreshAssets when the assigned equipment changes.
     * showPendingFormDialogs reads each one and clears it after prompting for a form.
     */
    boolean vehicleChanged = false;
    boolean trailerChanged = false;
    private Fragment geocodeFragment;
    /**
     * Set in onPause when a geocode fragment was removed, so that onResume knows to add a fresh
     * one.
     */
    private boolean geocodeRemoved = false;

    private static final int REQUEST_CODE_SELECT_AREA = 3;
    private static final int REQUEST_CODE_STAY_ON = 4;
    /**
     * These hold the last selected form server ids from user preferences. restoreSelections uses
     * them only as a fallback, and only when the value is greater than 0.
     */
    private long lastVehicleFormId;
    private long lastTrailerFormId;
    private ContentResolver contentResolver;
    private View.OnClickListener startClickListener = new SubmitInspectionListener(this);
    private View.OnClickListener assignClickListener = new AssetAssociationClickListener(this);
    /**
     * The no-argument Handler binds to the looper of the thread that builds this fragment, so
     * observer callbacks are posted there.
     */
    private ContentObserver contentObserver = new InspectionDataObserver(this, new
            Handler());
    private TextView truckIdText, trailerIdText;
    private SharedPreferences preferences;
    private Inspection.InspectorType inspectorType;
    private Inspection.TripType tripType;
    private Button switchTruckButton;
    private Button startButton;
    ButtonResultListener formSelectedListener = new TriggeredViewDialogCallback(this);
    private FormSelectionListener logFormListener = new FormPickerListener(this);

    public InspectionFormFragment() {
    }

    /**
     * A null date is stored as an empty string. onAttach reads an empty string as "today"
     * according to the HOS algorithm.
     */
    public static InspectionFormFragment newInstance(LocalDate editDate) {
        InspectionFormFragment frag = new InspectionFormFragment();
        Bundle args = new Bundle();
        args.putString("editDate", editDate == null ? "" : editDate
                .toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        contentResolver = getAppContext().getContentResolver();

        String dateString = getArguments() == null ? "" : getArguments()
                .getString("editDate");
        // A non-empty argument is parsed back from the ISO yyyy-MM-dd text that LocalDate.toString
        // produced in newInstance.
        LocalDate dutyDate = TextUtils.isEmpty(dateString) ?
                getHosAlgorithm().toLocalDate(DateTime.now()) : LocalDate.parse(dateString);
        driverDaily = getHosAlgorithm().getDaily(dutyDate);

        inspectionDataSource = new InspectionProvider(getAppContext());
        formDataSource = new FormProvider(getAppContext());

        FragmentManager fm = getFragmentManager();
        // The helper is looked up by tag first, so a re-attached fragment reuses the existing one
        // instead of adding a second. The listener is set after the lookup, so it always points at
        // this instance.
        pdfFragment = (PdfGenerationFragment) fm.findFragmentByTag
                ("pdfGenerateFragment");
        if (pdfFragment == null) {
            pdfFragment = PdfGenerationFragment.newInstance();
            fm.beginTransaction().add(pdfFragment, "pdfGenerateFragment").commit();
        }
        pdfFragment.setInspectionListener(new InspectionPdfCallback(this));

        // The geocode fragment targets this fragment with REQUEST_CODE_GEOCODE_FRAGMENT, and its
        // address and coordinates arrive in onActivityResult.
        geocodeFragment = fm.findFragmentByTag("ReverseGeocodeFragmentTag");
        if (geocodeFragment == null) {
            geocodeFragment = new ReverseGeocodeFragment();
            geocodeFragment.setTargetFragment(this, REQUEST_CODE_GEOCODE_FRAGMENT);
            fm.beginTransaction().add(geocodeFragment, "ReverseGeocodeFragmentTag").commit();
        }
        geocodeRemoved = false;

        // onCreate calls assetResolver right away, so it must exist before onCreate runs; the
        // fragment lifecycle runs onAttach first.
        assetResolver = new AssetManager(getAccount());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps these fields across activity recreation. onAttach still
        // runs again for each new activity.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        SyncRequester syncRequester = SyncRequester.getInstance(getAppContext());
        syncRequester.requestFullSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        AccountUtils.enableSync(AccountUtils.findAccount(getAppContext(), getAccount().getAccountName()));

        // The list starts with no cursor. swapCursor supplies one once the loader finishes.
        setListAdapter(new InspectionListAdapter(this, getActivity(), null));

        preferences = getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // These are the baseline assets that refreshAssets compares against when it sets
        // vehicleChanged and trailerChanged.
        vehicleAsset = assetResolver.getVehicleForDaily(driverDaily);
        trailerAsset = assetResolver.getTrailerForDaily(driverDaily);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_select_inspection_type, container,
                false);

        TextView inspectionDateTV = (TextView) view.findViewById(ViewIds.inspectionDateTV);
        truckIdText = (TextView) view.findViewById(ViewIds.inspectionTruckIdTV);
        trailerIdText = (TextView) view.findViewById(ViewIds.inspectionTrailerIdTV);
        // The duty date is combined with the current time of day before formatting, so the time
        // shown is "now" on that date.
        inspectionDateTV.setText(driverDaily.getDate().toDateTimeAtCurrentTime().toString
                ("MM/dd/yyyy hh:mm:ss a zzz"));
        // Both lists are owned here and shared with their adapters. loadForms changes them in
        // place and then notifies the adapters, so these list objects must never be replaced.
        vehicleForms = new ArrayList<>();
        trailerForms = new ArrayList<>();
        vehicleAdapter = new FormAdapter(getActivity(), vehicleForms);
        trailerAdapter = new FormAdapter(getActivity(), trailerForms);

        vehicleSpinner = (Spinner) view.findViewById(ViewIds.vehicleSpinner);
        trailerSpinner = (Spinner) view.findViewById(ViewIds.trailerSpinner);
        vehicleSpinner.setAdapter(vehicleAdapter);
        trailerSpinner.setAdapter(trailerAdapter);
        // A touch listener is used instead of item selection. onTouch consumes every event, so the
        // spinner's own dropdown never opens and the custom dialogs handle the choice.
        vehicleSpinner.setOnTouchListener(this);
        trailerSpinner.setOnTouchListener(this);

        // The form lists must be filled before refreshAssets calls restoreSelections, because the
        // selections are list indexes.
        loadForms();

        preTripRadio = (RadioButton) view.findViewById(ViewIds.preTripRB);
        postTripRadio = (RadioButton) view.findViewById(ViewIds.postTripRB);
        adHocRadio = (RadioButton) view.findViewById(ViewIds.adHocRB);
        driverInspectorRadio = (RadioButton) view.findViewById(ViewIds.driverInspectorRB);
        mechanicInspectorRadio = (RadioButton) view.findViewById(ViewIds.mechanicInspectorRB);
        otherInspectorRadio = (RadioButton) view.findViewById(ViewIds.otherInspectorRB);
        switchTruckButton = (Button) view.findViewById(ViewIds.btnSwitchTruck);
        startButton = (Button) view.findViewById(ViewIds.inspectionStartBtn);
        Button assignCategoriesBtn = (Button) view.findViewById(ViewIds.assignCategoriesBtn);

        onInspectionSetup();

        startButton.setOnClickListener(startClickListener);
        assignCategoriesBtn.setOnClickListener(assignClickListener);
        switchTruckButton.setOnClickListener(this);

        // The order matters. loadPreferences sets the trip type, inspector type and last form ids.
        // refreshHeader reads the two types, refreshAssets restores the spinner positions from the
        // ids, and updateStartButton reads those positions.
        loadPreferences();
        refreshHeader();
        refreshAssets();
        updateStartButton();
        getLoaderManager().initLoader(LOADER_ID, null, this);

        return view;
    }

    /**
     * Splits the user's forms into the two spinner lists. A form named "Trailer" (in any case) is
     * left off the vehicle list, and a form whose exact name is in the array is left off the
     * trailer list. For example, forms Tractor, Trailer and Flatbed give vehicle [placeholder,
     * Tractor, Flatbed] and trailer [placeholder, Trailer, Flatbed].
     */
    public void loadForms() {
        List<Form> forms = formDataSource.findAllForUser(getUserId());
        String[] trailerFormList = new String[]{
                "Tractor-Trailer",
                "Hauler-Tanker",
                "Ready-Mix Truck",
                "Tractor",
                "Pickup Truck"};


        // Clearing first lets this run again without duplicating entries.
        vehicleForms.clear();
        trailerForms.clear();

        // Index 0 of both lists is a placeholder meaning "no form selected"
        Form emptyForm = new Form();
        // The id -1 is the marker that onTouch and updateStartButton test for. The same
        // placeholder object sits at index 0 of both lists.
        emptyForm.setId(-1);
        vehicleForms.add(emptyForm);
        trailerForms.add(emptyForm);

        for (Form form : forms) {
            if (!form.getName().equalsIgnoreCase("Trailer")) {
                vehicleForms.add(form);
            }
            if (!Arrays.asList(trailerFormList).contains(form.getName())) {
                trailerForms.add(form);
            }
        }
        vehicleAdapter.notifyDataSetChanged();
        trailerAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses each spinner position in priority order. First comes the form that assetResolver
     * links to the asset, if the list contains it. Next comes the last selected server id, when it
     * is greater than 0. Otherwise the current position is left alone. Matching uses indexOf, so
     * it depends on Form.equals.
     */
    public void restoreSelections() {
        if (vehicleAsset != null) {
            vehicleForm = assetResolver.getForm(vehicleAsset);
        }
        trailerForm = assetResolver.getForm(trailerAsset);

        if (vehicleForm != null && vehicleForms.indexOf(vehicleForm) >= 0) {
            vehicleSpinner.setSelection(vehicleForms.indexOf(vehicleForm));
        } else if (lastVehicleFormId > 0) {
            Form lastVehicleForm = (Form) formDataSource.findByServerId(
                    lastVehicleFormId);
            vehicleSpinner.setSelection(lastVehicleForm == null ? 0 : vehicleForms.indexOf
                    (lastVehicleForm));
        }

        if (trailerForm != null && trailerForms.indexOf(trailerForm) >= 0) {
            trailerSpinner.setSelection(trailerForms.indexOf(trailerForm));
        } else if (lastTrailerFormId > 0) {
            Form lastTrailerForm =
                    (Form) formDataSource.findByServerId(
                            lastTrailerFormId);
            trailerSpinner.setSelection(lastTrailerForm == null ? 0 : trailerForms.indexOf
                    (lastTrailerForm));
        }
        // With no trailer assigned, the trailer spinner is disabled.
        trailerSpinner.setEnabled(!trailerAsset.equals(AssetManager.noAsset));

    }


    @Override
    public void onResume() {
        super.onResume();

        // One observer watches every table that affects this screen. With notifyForDescendants set
        // to false, only changes reported on these exact URIs trigger it.
        contentResolver.registerContentObserver(AccountPropertyTable.contentUri, false,
                contentObserver);
        contentResolver.registerContentObserver(FormTable.contentUri, false, contentObserver);
        contentResolver.registerContentObserver(MediaFormTable.contentUri, false,
                contentObserver);
        contentResolver.registerContentObserver(InspectionTable.inspectionUri, false,
                contentObserver);
        contentResolver.registerContentObserver(UserTable
                .contentUri, false, contentObserver);
        contentResolver.registerContentObserver(UserPreferenceTable
                .contentUri, false, contentObserver);
        contentResolver.registerContentObserver(DriverDailyTable.driverDailyUri,
                false, contentObserver);
        // A geocode fragment removed in onPause is replaced here, with the same tag and target, so
        // location lookup continues after resume.
        if (geocodeRemoved) {
            geocodeRemoved = false;
            geocodeFragment = new ReverseGeocodeFragment();
            geocodeFragment.setTargetFragment(this, REQUEST_CODE_GEOCODE_FRAGMENT);
            getFragmentManager().beginTransaction().add(geocodeFragment, "ReverseGeocodeFragmentTag").commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        contentResolver.unregisterContentObserver(contentObserver);
        removeGeocodeFragment();
        // True whenever there was a fragment to remove, which tells onResume to add a new one.
        geocodeRemoved = geocodeFragment != null;
        // getSelectedItemPosition returns -1 when nothing is selected. That maps to index 0, so
        // the placeholder's server id is saved in that case.
        int vehicIndex = vehicleSpinner.getSelectedItemPosition();
        long selectedVehicleId = vehicleForms.get(vehicIndex == -1 ? 0 : vehicIndex)
                .getServerId();
        int trailIndex = trailerSpinner.getSelectedItemPosition();
        long selectedTrailerId = trailerForms.get(trailIndex == -1 ? 0 :
                trailIndex).getServerId();
        getUserPreferences().setLastSelectedVehicleFormServerId(selectedVehicleId);
        getUserPreferences().setLastSelectedTrailerFormServerId(selectedTrailerId);

        SharedPreferences.Editor editor = preferences.edit();
        // The radio states saved here are what loadPreferences and refreshHeader restore the next
        // time the view is built.
        editor.putString(PREF_KEY_LAST_INSPECTOR_TYPE, selectedInspectorType().name());
        editor.putString(PREF_KEY_LAST_TRIP_TYPE, selectedTripType().name());
        editor.apply();
    }

    /**
     * Queries the user's inspections whose begin_time (in millis) falls in the half-open range
     * [start of duty day, start of the next day), newest first. Rows in the DELETING rest state
     * are excluded, which is how the soft delete in onActivityResult hides them.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;

        switch (id) {
            case LOADER_ID:
                String[] inspectionSelectionArgs = new String[4];
                inspectionSelectionArgs[0] = String.valueOf(getUserId());
                inspectionSelectionArgs[1] = String.valueOf(HosCalculator.getStartOfDay(driverDaily).getMillis());
                inspectionSelectionArgs[2] = String.valueOf(HosCalculator.getStartOfDay(driverDaily).plusDays(1)
                        .getMillis());
                inspectionSelectionArgs[3] = RestState.DELETING.name();

                loader = new CursorLoader(
                        getAppContext(),
                        InspectionTable.inspectionUri,
                        null,
                        "user_id=? and begin_time>= ? and begin_time< ? and rest_state <> ?",
                        inspectionSelectionArgs, "begin_time DESC");
                break;
        }
        return loader;
    }

    /**
     * Hands the finished cursor to the list adapter. Only the inspection loader id is handled.
     */
    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ID:
                InspectionListAdapter adapter = (InspectionListAdapter) getListAdapter();
                adapter.changeCursor(data);
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    /**
     * Removes the cursor from the adapter when the loader resets, so the list stops reading it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case LOADER_ID:
                InspectionListAdapter adapter = (InspectionListAdapter) getListAdapter();
                adapter.changeCursor(null);
                break;
        }
    }

    /**
     * restartLoader runs the query again with fresh day bounds and selection args, rather than
     * reusing the existing loader.
     */
    final void reloadInspections() {
        getLoaderManager()
                .restartLoader(LOADER_ID, null, this);
    }


    @Override
    public void onClick(View v) {
        // The dialog opens only for the switch-truck button, and not when
        // ClickThrottle.isDoubleClick reports a repeat. The dialog returns its result under
        // REQUEST_CODE_STAY_ON and calls onOkClicked through setListener(this).
        if (v.getId() == switchTruckButton.getId() && !ClickThrottle.isDoubleClick()) {
            SwitchTruckDialog switchTruckDialog =
                    SwitchTruckDialog.newInstance(true, driverDaily.getDate(), false, DialogActionType.SWITCH);
            switchTruckDialog.setTargetFragment(this, REQUEST_CODE_STAY_ON);
            switchTruckDialog.setListener(this);
            switchTruckDialog.show(getFragmentManager(), "switchTruckDialogFragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // This is a soft delete. The inspection comes back from the confirm dialog's extras
            // and is saved as DELETING, so the loader's rest_state filter drops it from the list.
            case REQUEST_CODE_DELETE_CARD:
                if (resultCode == Activity.RESULT_OK) {
                    Inspection inspectionToDelete = (Inspection) data.getExtras().getSerializable(
                            "inspection_to_delete");
                    if (inspectionToDelete != null) {
                        inspectionToDelete.setRestState(RestState.DELETING);
                        inspectionDataSource.save(inspectionToDelete);
                        Toast.makeText(getActivity(), getResources().getString(ResourceIds.insp_delete_success),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case REQUEST_CODE_SELECT_AREA:
                // The host activity is finished only when it is SelectFormTypeActivity and the
                // inspection-areas screen returned RESULT_OK.
                if (getActivity() instanceof SelectFormTypeActivity) {
                    if (resultCode == Activity.RESULT_OK) {
                        getActivity().finish();
                    }
                }
                break;

            case REQUEST_CODE_STAY_ON:
                // The switch truck dialog asks for the equipment picker
                if (resultCode == DialogInterface.BUTTON_NEUTRAL) {
                    Intent intent = new Intent(getActivity(), EquipmentActivity.class);
                    startActivity(intent);
                }
                break;

            case REQUEST_CODE_GEOCODE_FRAGMENT:
                if (resultCode == Activity.RESULT_OK) {
                    address = data.getStringExtra("EXTRA_ADDRESS");
                    // Missing coordinate extras default to NaN, the same "unknown" marker the
                    // fields start with.
                    latitude = data.getDoubleExtra("EXTRA_LATITUDE", Double.NaN);
                    longitude = data.getDoubleExtra("EXTRA_LONGITUDE", Double.NaN);
                }

                break;
        }
    }


    /**
     * The pending inspection goes to InspectionDialogCallback, so that callback handles the Yes
     * and No answers for this inspection.
     */
    void showOnDutyPrompt(Inspection inspection) {
        InspectionDialogCallback callbackHolder = new InspectionDialogCallback(this, inspection);
        ButtonDialogFragment confirmOnDutyDialog = ButtonDialogFragment.newInstance("Inspect",
                "You need to be on-duty to do DVIR.\nWould like to switch your status to on-duty?",
                "Yes", "No", null);
        confirmOnDutyDialog.setListener(callbackHolder);
        confirmOnDutyDialog.show(getActivity().getFragmentManager(), "ConfirmInspectVehicle");
    }


    final void loadPreferences() {
        // On first run, with nothing stored, the inspector type defaults to DRIVER and the trip
        // type to PRE_TRIP.
        inspectorType = InspectorType.valueOf(preferences.getString(PREF_KEY_LAST_INSPECTOR_TYPE,
                Inspection.InspectorType.DRIVER.name()));
        lastVehicleFormId = getUserPreferences().getLastSelectedVehicleFormServerId();
        lastTrailerFormId = getUserPreferences().getLastSelectedTrailerFormServerId();
        tripType = TripType.valueOf(preferences.getString(PREF_KEY_LAST_TRIP_TYPE,
                Inspection.TripType.PRE_TRIP.name()));
    }

    /**
     * Fetches the assets from assetResolver again instead of using the cached fields, and checks
     * exactly one radio per group to match the stored types.
     */
    final void refreshHeader() {
        Asset vehicle = assetResolver.getVehicleForDaily(driverDaily);
        Asset trailer = assetResolver.getTrailerForDaily(driverDaily);
        truckIdText.setText(vehicle == null ? "" : vehicle.getName());
        trailerIdText.setText(trailer == null ? "" : trailer.getName());
        preTripRadio.setChecked(tripType == TripType.PRE_TRIP);
        postTripRadio.setChecked(tripType == TripType.POST_TRIP);
        adHocRadio.setChecked(tripType == Inspection.TripType.AD_HOC);
        driverInspectorRadio.setChecked(inspectorType == Inspection.InspectorType.DRIVER);
        mechanicInspectorRadio.setChecked(inspectorType == Inspection.InspectorType.MECHANIC);
        otherInspectorRadio.setChecked(inspectorType == Inspection.InspectorType.OTHER);
    }

    /**
     * An inspection that is NOT_STARTED is saved as IN_PROGRESS before the areas screen opens; any
     * other status opens as it is. The screen returns under REQUEST_CODE_SELECT_AREA.
     */
    final void openInspection(Inspection inspection) {
        if (inspection.getStatus() == InspectionStatus.NOT_STARTED) {
            inspection.setStatus(InspectionStatus.IN_PROGRESS);
            inspectionDataSource.save(inspection);
        }

        Intent intent = new Intent(getActivity(), InspectAreasActivity.class);
        intent.putExtra("inspectionId", inspection.getId());
        startActivityForResult(intent, REQUEST_CODE_SELECT_AREA);

    }

    final void showUncertifyDialog() {
        DialogFragment unCertifyDialog = UncertifyLogDialog.newInstance(driverDaily.getDate());
        unCertifyDialog.show(getActivity().getFragmentManager(), "ConfirmUncertifyDialog");
    }


    /**
     * Returns the account's inspection items with each form name set to an empty string.
     */
    final List<InspectionItem> loadInspectionItems() {
        List<InspectionItem> items = InspectionHelper.loadInspectionItems(getAppContext(),
                AccountUtils.getCurrentAccount(getAppContext()));
        List<InspectionItem> returnedInspectionItems = new ArrayList<>();
        for (InspectionItem inspectionItem : items) {
            inspectionItem.setFormName("");
            returnedInspectionItems.add(inspectionItem);
        }
        return returnedInspectionItems;
    }


    /**
     * Falls through to AD_HOC whenever neither pre-trip nor post-trip is checked, including when
     * no radio is checked at all.
     */
    final TripType selectedTripType() {
        return preTripRadio.isChecked() ? TripType.PRE_TRIP :
                postTripRadio.isChecked() ? TripType.POST_TRIP : TripType.AD_HOC;

    }

    /**
     * Falls through to OTHER when neither the driver nor the mechanic radio is checked.
     */
    final InspectorType selectedInspectorType() {
        return driverInspectorRadio.isChecked() ? InspectorType.DRIVER :
                mechanicInspectorRadio.isChecked() ? InspectorType.MECHANIC : InspectorType.OTHER;
    }

    /**
     * DRIVER and OTHER put the driver's full name in the statement. Any other value, including
     * MECHANIC or null, gives the fixed "Mechanic" wording.
     */
    String certificationText(InspectorType type) {
        if (type == InspectorType.DRIVER || type == InspectorType.OTHER) {
            return "I, " + getUserPreferences().getDriverFullName() + ", certify that this DVIR is" +
                    " correct and true.";
        }
        return "I, " + "Mechanic" + ", certify that this DVIR is correct and true.";
    }

    private void removeGeocodeFragment() {
        if (geocodeFragment != null) {
            getFragmentManager().beginTransaction().remove(geocodeFragment).commit();
        }

    }

    /**
     * Builds one item per form field with a non-empty name; TextUtils.isEmpty also skips null
     * names. Each item is stamped with the asset's server id, type and VIN, and with the duty date
     * at the current time.
     */
    List<InspectionItem> buildInspectionItems(Form form, Asset asset) {
        List<InspectionItem> inspectionItems = new ArrayList<>();

        for (FormField formField : form.getFormFields()) {
            if (!TextUtils.isEmpty(formField.getName())) {
                InspectionItem item = InspectionHelper.createInspectionItem(formField)
                        .setFormName(form.getName());
                item.setEquipmentId(asset.getServerId());
                item.setEquipmentType(asset.getAssetType());
                item.setVinOrPlate(asset.getVin());
                item.setTimeStamp(driverDaily.getDate().toDateTimeAtCurrentTime());
                inspectionItems.add(item);
            }
        }
        return inspectionItems;

    }

    /**
     * The inspection travels in the dialog arguments. onActivityResult expects it back in the
     * result extras under the same "inspection_to_delete" key, and the request code routes it
     * there.
     */
    final void confirmDelete(Inspection inspection) {
        Bundle args = new Bundle();
        args.putSerializable("inspection_to_delete", inspection);

        DialogFragment deleteDialog = ButtonDialogFragment.newInstance(getResources().getString(
                ResourceIds.insp_confirm_delete_title),
                getResources().getString(ResourceIds.insp_confirm_delete_message), args);

        deleteDialog.setTargetFragment(this, REQUEST_CODE_DELETE_CARD);
        deleteDialog.show(getActivity().getFragmentManager(), null);
    }

    final void onInspectionSetup() {
    }

    /**
     * Only ACTION_UP does anything. Returning true for every event keeps the spinner from handling
     * touches itself. A spinner still on the placeholder (id -1) opens the form picker straight
     * away, while a spinner with a real form asks for confirmation first. The triggeredView id
     * travels in the dialog arguments so formSelectedListener knows which spinner was tapped.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Bundle args = new Bundle();
        args.putInt("triggeredView", v.getId());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int vehIndex = vehicleSpinner.getSelectedItemPosition();
            Form selectedForm = vehicleForms.get(vehIndex == -1 ? 0 : vehIndex);
            int trailIndex = trailerSpinner.getSelectedItemPosition();
            Form selectedTrailerForm = trailerForms.get(trailIndex == -1 ? 0 :
                    trailIndex);

            if (v.getId() == ViewIds.vehicleSpinner && (selectedForm.getId() == -1)) {
                showFormSelector(v.getId());
            } else if (v.getId() == ViewIds.trailerSpinner && (selectedTrailerForm.getId() == -1)) {
                showFormSelector(v.getId());
            } else {
                // A form is already chosen: confirm before switching to another one
                ButtonDialogFragment buttonDialog = ButtonDialogFragment.newInstance("Change form",
                        "Are you sure you want to use a different form?", args);
                buttonDialog.setListener(formSelectedListener);
                buttonDialog.show(getFragmentManager(), "newFormSelected");
            }

        }
        return true;
    }

    /**
     * Chooses the anchor, title and source list for the tapped spinner; each list still includes
     * its placeholder.
     */
    void showFormSelector(int viewId) {

        List<Form> forms = new ArrayList<>();
        String title = "";
        View formSpinner = null;
        if (viewId == ViewIds.vehicleSpinner) {
            formSpinner = vehicleSpinner;
            title = getString(ResourceIds.ins_vehicle_form_selection);
            forms.addAll(vehicleForms);
        } else if (viewId == ViewIds.trailerSpinner) {
            formSpinner = trailerSpinner;
            title = getString(ResourceIds.ins_trailer_form_selection);
            forms.addAll(trailerForms);
        }
        showFormDialog(formSpinner, title, forms);
    }

    /**
     * Enables Start only when a vehicle is assigned with a real form selected and the trailer is
     * either noAsset or has a real form. For example, vehicle form at index 2 and no trailer
     * enables Start. An assigned trailer still on the placeholder disables it.
     */
    final void updateStartButton() {
        int vehIndex = vehicleSpinner.getSelectedItemPosition();
        Form selectedVehicleForm = vehicleForms.get(vehIndex == -1 ? 0 : vehIndex);
        int trailIndex = trailerSpinner.getSelectedItemPosition();
        Form selectedTrailerForm = trailerForms.get(trailIndex == -1 ? 0 :
                trailIndex);
        boolean vehicleReady = vehicleAsset != null && selectedVehicleForm.getId() > -1;
        boolean trailerReady = trailerAsset.equals(AssetManager.noAsset) || selectedTrailerForm.getId() > -1;
        startButton.setEnabled(vehicleReady && trailerReady);
    }


    /**
     * Copies the list and drops index 0, so the dialog shows only real forms and the caller's list
     * is left unchanged. Dialog positions are therefore one lower than the matching spinner
     * positions.
     */
    private void showFormDialog(View view, String title, List<Form> forms) {
        List<Form> existingForms = new ArrayList<>();
        existingForms.addAll(forms);
        existingForms.remove(0);
        FormSelectionDialog formSelectionDialog = FormSelectionDialog.newInstance
                (new FormAdapter(getActivity(), existingForms), title);
        formSelectionDialog
                .setAnchorView(view)
                .setListener(logFormListener)
                .show(getActivity().getFragmentManager(), "LogFormDialog");
    }


    /**
     * Compares server ids before and after re-reading the assigned assets. For example, a vehicle
     * id that changes from 10 to 12 sets vehicleChanged. A trailer is flagged when its id differs,
     * or when there was none before and now there is a real one. The flags are only set here,
     * never cleared. New selections are applied afterwards.
     */
    final void refreshAssets() {
        Asset vehicleAssetNew = assetResolver.getVehicleForDaily(driverDaily);
        Asset trailerAssetNew = assetResolver.getTrailerForDaily(driverDaily);

        if (vehicleAsset != null && vehicleAssetNew != null && vehicleAsset.getServerId() != vehicleAssetNew.getServerId()) {
            vehicleChanged = true;
        }
        if (trailerAsset != null && trailerAsset.getServerId() != trailerAssetNew.getServerId()) {
            trailerChanged = true;
        }
        if (trailerAsset == null && !trailerAssetNew.equals(AssetManager.noAsset) && !trailerChanged) {
            trailerChanged = true;
        }

        vehicleAsset = vehicleAssetNew;
        trailerAsset = trailerAssetNew;

        truckIdText.setText(vehicleAsset == null ? "" : vehicleAsset.getName());
        trailerIdText.setText(trailerAsset == null ? "" : trailerAsset.getName());

        restoreSelections();
        updateStartButton();
    }

    /**
     * Shows at most one picker per call, and the vehicle comes first. A pending trailer prompt
     * therefore waits for a later call. A prompt appears only when no form is linked to the new
     * asset. The spinner is reset to the placeholder first, and the flag is cleared once the
     * dialog is shown.
     */
    final void showPendingFormDialogs() {
        updateStartButton();
        if (vehicleChanged && vehicleForm == null) {
            String title = getString(ResourceIds.ins_vehicle_form_selection);
            vehicleSpinner.setSelection(0);
            showFormDialog(vehicleSpinner, title, vehicleForms);
            vehicleChanged = false;
        } else if (trailerChanged && (trailerForm == null) && !trailerAsset.equals
                (AssetManager.noAsset)) {
            trailerSpinner.setSelection(0);
            String title = getString(ResourceIds.ins_trailer_form_selection);
            showFormDialog(trailerSpinner, title, trailerForms);
            trailerChanged = false;
        }
    }

    /**
     * The switch-truck dialog registers this fragment as its listener in onClick, so confirming a
     * truck switch leads on to any pending form prompts.
     */
    @Override
    public void onOkClicked(DialogFragment dialog) {
        showPendingFormDialogs();
    }
}

/*
 * Settings screen for a driver account: it loads the driver's user preferences and the account's
 * carrier properties into text fields, spinners and a checkbox when the view is built, and writes
 * them back when the fragment pauses or before the exception dialog opens. Carrier and main office
 * fields can be changed only when the user is an account admin. The selected region and USA cycle
 * decide which cycle row is visible and which cargo list the cargo spinner offers. While the
 * fragment is resumed, one content observer watches the user preference, account property and user
 * tables. Saving requests incremental syncs, and when the start hour, off-duty deferral or region
 * changed it also calls applyOptionChanges on the engine.
 */
package com.solnonia.vtlib.preferences;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.dialogs.AddExceptionDialog;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.impl.Cargo;
import com.solnonia.hoslib.model.impl.Cycle;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.event.RemarkEvent;
import com.solnonia.vtlib.password.ChangePasswordDialog;
import com.solnonia.vtlib.provider.AccountPropertyTable;
import com.solnonia.vtlib.provider.UserPreferenceTable;
import com.solnonia.vtlib.provider.UserTable;
import com.solnonia.vtlib.signature.SignatureActivity;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.VtUtils;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

public class HosPreferenceFragment extends AccountFragment implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Request codes that onActivityResult switches on. The signature activity is started with
     * CHANGE_SIGNATURE_REQ, while the exception dialog is given request code 0 as its target code,
     * which matches ADD_EXCEPTION_REQ.
     */
    private static final int ADD_EXCEPTION_REQ = 0;
    private static final int CHANGE_SIGNATURE_REQ = 1;

    private ContentResolver contentResolver;
    private EditText driverFirstName;
    private EditText driverLastName;
    private EditText driverEmail;
    private EditText cdlNumber;
    private EditText cdlIssuingState;
    private EditText carrierName;
    private EditText carrierDotNumber;
    private EditText mainOfficeStreet;
    private EditText mainOfficeCity;
    private EditText mainOfficeState;
    private EditText mainOfficeZip;
    private EditText phone;
    private EditText homeTerminalStreet;
    private EditText homeTerminalCity;
    private EditText homeTerminalState;
    private EditText homeTerminalZip;
    private EditText pdfReportEmail;
    private TableRow usaCycleRow;
    private TableRow canCycleRow;

    private ImageView signatureImage;
    private Spinner usaCycleSpinner;
    private Spinner canCycleSpinner;
    private Spinner timeZoneSpinner;
    /**
     * Enum constant names that line up with the USA cycle option list; a spinner position indexes
     * this array to recover the Cycle.
     */
    private String[] usaCycleValues;
    private String[] canCycleValues;
    private Spinner cargoSpinner;
    private Spinner regionSpinner;
    private Spinner startHourSpinner;
    /**
     * Cargo constant names that line up with the full cargo option list; saveDriverSettings maps
     * the cargo spinner position through this array.
     */
    private String[] cargoValues;
    /**
     * Time zone IDs that line up with the time zone option list, passed to DateTimeZone.forID.
     */
    private String[] timeZoneValues;
    /**
     * Signature text that base64ToBitmap decodes for signatureImage and that saveDriverSettings
     * stores. It is null until loadSignature fills it from preferences, and a signature activity
     * result replaces it.
     */
    private String signature;
    /**
     * Length limits read from integer resources in onCreateView. The minimum decides both whether
     * a carrier value is saved and whether a focus-loss error is shown; the two maxima only fill
     * in the error message.
     */
    private int carrierNameDotNumberMinLength;
    private int carrierNameMaxLength;
    private int carrierDotNumberMaxLength;
    
    /**
     * Built with a Handler on the thread that creates the fragment. It is registered for three
     * tables in onResume and removed in onPause.
     */
    private ContentObserver contentObserver = new PreferenceContentObserver(this, new Handler());
    private CheckBox canOffDutyDeferralBox;
    /**
     * Set from the admin check in onCreateView. It decides which fields updateEnabledState enables
     * and whether saveChanges writes carrier info.
     */
    boolean editable;
    /**
     * Daily record for the moment onCreate ran; only its date is used, as the date passed to the
     * exception dialog.
     */
    private IDriverDaily daily;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields such as daily and contentResolver survive configuration changes, but onCreateView
        // still runs again and rebinds every view field.
        setRetainInstance(true);

        // Taken once per fragment instance, so the exception dialog receives the date from
        // creation time even if the screen stays open past midnight.
        daily = getHosAlgorithm().getDaily(DateTime.now());

        contentResolver = getAppContext().getContentResolver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.hos_preference_fragment, container, false);

        driverFirstName = (EditText) view.findViewById(ViewIds.settingsDriverFirstNameET);
        driverLastName = (EditText) view.findViewById(ViewIds.settingsDriverLastNameET);
        driverEmail = (EditText) view.findViewById(ViewIds.settingsDriverEmailET);
        Button changePasswordBtn = (Button) view.findViewById(ViewIds.changePasswordBtn);
        signatureImage = (ImageView) view.findViewById(ViewIds.settingsSignatureIV);
        ImageButton changeSignatureBtn = (ImageButton) view.findViewById(ViewIds.changeSignatureBtn);
        cdlIssuingState = (EditText) view.findViewById(ViewIds.settingsCdlIssuingStateET);
        cdlNumber = (EditText) view.findViewById(ViewIds.settingsCdlNumberET);

        carrierName = (EditText) view.findViewById(ViewIds.settingsCarrierNameET);
        carrierDotNumber = (EditText) view.findViewById(ViewIds.settingsCarrierDotNumberET);

        mainOfficeStreet = (EditText) view.findViewById(ViewIds.settingsMainOfficeStreetET);
        mainOfficeCity = (EditText) view.findViewById(ViewIds.settingsMainOfficeCityET);
        mainOfficeState = (EditText) view.findViewById(ViewIds.settingsMainOfficeStateET);
        mainOfficeZip = (EditText) view.findViewById(ViewIds.settingsMainOfficeZipET);
        phone = (EditText) view.findViewById(ViewIds.settingsPhoneET);

        homeTerminalStreet = (EditText) view.findViewById(ViewIds.settingsHomeTerminalStreetET);
        homeTerminalCity = (EditText) view.findViewById(ViewIds.settingsHomeTerminalCityET);
        homeTerminalState = (EditText) view.findViewById(ViewIds.settingsHomeTerminalStateET);
        homeTerminalZip = (EditText) view.findViewById(ViewIds.settingsHomeTerminalZipET);
        
        // Must be assigned before updateEnabledState below, which reads it, and after the carrier
        // and office fields are found, since that call touches them.
        editable = getApp().isAccountAdmin(getUserId());
        carrierName.setOnFocusChangeListener(this);
        carrierDotNumber.setOnFocusChangeListener(this);
        carrierNameMaxLength = getResources().getInteger(IntegerRes.settings_carrier_max_length);
        carrierNameDotNumberMinLength = getResources().getInteger(IntegerRes.settings_carrier_name_dot_number_min_length);
        carrierDotNumberMaxLength = getResources().getInteger(IntegerRes.settings_carrier_dot_number_max_length);
        
        // Runs before the spinners are looked up because it only uses the EditTexts bound above.
        updateEnabledState();

        usaCycleSpinner = (Spinner) view.findViewById(ViewIds.spinnerUsaCycleType);
        canCycleSpinner = (Spinner) view.findViewById(ViewIds.spinnerCanCycleType);
        cargoSpinner = (Spinner) view.findViewById(ViewIds.spinnerCargoType);
        timeZoneSpinner = (Spinner) view.findViewById(ViewIds.spinnerTimeZone);
        startHourSpinner = (Spinner) view.findViewById(ViewIds.spinnerStartHourOfDay);
        regionSpinner = (Spinner) view.findViewById(ViewIds.spinnerRegion);
        usaCycleRow = (TableRow) view.findViewById(ViewIds.trUsaCycleType);
        canCycleRow = (TableRow) view.findViewById(ViewIds.trCanCycleType);
        canOffDutyDeferralBox = (CheckBox) view.findViewById(ViewIds.settingsUseCanOffDutyDeferral);

        Button exceptionsBtn = (Button) view.findViewById(ViewIds.settingsExceptionsBtn);

        pdfReportEmail = (EditText) view.findViewById(ViewIds.pdfReportDefaultEmailAddressET);

        changePasswordBtn.setOnClickListener(this);
        changeSignatureBtn.setOnClickListener(this);
        exceptionsBtn.setOnClickListener(this);

        // Comes last because the spinner setup and applyRegion need the rows, spinners and
        // checkbox found above.
        populateFields();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

        case CHANGE_SIGNATURE_REQ:
            if (resultCode == Activity.RESULT_OK) {
                // A non-null signature here stops loadSignature from reloading the stored one. The
                // new value is stored at the next saveChanges.
                signature = data.getExtras().getString("EXTRA_SIGNATURE_RESULT_KEY");
                loadSignature();
            }
            break;
        case ADD_EXCEPTION_REQ:
            if (resultCode == Activity.RESULT_OK) {
                // Reads the exception set back from preferences rather than from the dialog.
                EnumSet<HosException> exceptions = getUserPreferences().getHosExceptions();

                // Keeps the USA cycle consistent with the oil field exception, which
                // saveDriverSettings removes for any other cycle. The Cycle ordinal is used as the
                // spinner position, so this assumes the USA option list is ordered like the Cycle
                // enum up to US70hr8days.
                if ((exceptions != null) && exceptions.contains(HosException.OilFieldOperations)) {
                    usaCycleSpinner.setSelection(Cycle.US70hr8days.ordinal());
                }
                Toast.makeText(getActivity(), "Exception saved!", Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing false for notifyForDescendants means only changes reported on exactly these
        // three URIs reach the observer.
        contentResolver.registerContentObserver(UserPreferenceTable.contentUri, false, contentObserver);
        contentResolver.registerContentObserver(AccountPropertyTable.contentUri, false, contentObserver);
        contentResolver.registerContentObserver(UserTable.contentUri, false, contentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The observer is removed before saving, so the writes made by saveChanges are not
        // reported back to this fragment.
        contentResolver.unregisterContentObserver(contentObserver);
        saveChanges();
    }

    @Override
    public void onClick(View v) {
        // Drops a click that ClickThrottle treats as the second of a double click, so a button
        // cannot open two dialogs or activities.
        if (ClickThrottle.isDoubleClick())
            return;
        
        int viewId = v.getId();
        if (viewId == ViewIds.changePasswordBtn) {
            showChangePasswordDialog();
        } else if (viewId == ViewIds.changeSignatureBtn) {
            Intent i = new Intent(getActivity(), SignatureActivity.class);
            startActivityForResult(i, CHANGE_SIGNATURE_REQ);

        } else if (viewId == ViewIds.settingsExceptionsBtn) {
            // Stores the screen's edits before the dialog opens, including the oil field exception
            // cleanup tied to the USA cycle. The preferences re-read in onActivityResult then
            // match what was on screen.
            saveChanges();
            AddExceptionDialog dialog = AddExceptionDialog.newInstance("Add Exception", daily.getDate());
            // Target request code 0 routes any result the dialog sends to its target into the
            // ADD_EXCEPTION_REQ case.
            dialog.setTargetFragment(this, 0);
            dialog.show(getActivity().getFragmentManager(), "AddException");
        }
    }

    /**
     * Enables or disables the carrier, main office and home terminal fields together according to
     * editable, then recolours the text to match.
     */
    final void updateEnabledState() {
        carrierName.setEnabled(editable);
        carrierDotNumber.setEnabled(editable);
        mainOfficeStreet.setEnabled(editable);
        mainOfficeCity.setEnabled(editable);
        mainOfficeState.setEnabled(editable);
        mainOfficeZip.setEnabled(editable);
        phone.setEnabled(editable);
        homeTerminalStreet.setEnabled(editable);
        homeTerminalCity.setEnabled(editable);
        homeTerminalState.setEnabled(editable);
        homeTerminalZip.setEnabled(editable);
        updateTextColors();
    }

    private void updateTextColors() {
        // Black text marks editable fields and gray44 marks locked ones.
        int colorId = editable? ColorIds.Black : ColorIds.gray44;
        int color = ContextCompat.getColor(getAppContext(), colorId);
        carrierName.setTextColor(color);
        carrierDotNumber.setTextColor(color);
        mainOfficeStreet.setTextColor(color);
        mainOfficeCity.setTextColor(color);
        mainOfficeState.setTextColor(color);
        mainOfficeZip.setTextColor(color);
        phone.setTextColor(color);
    }


    /**
     * The spinners are set up before the text fields. setupCycleSpinners ends in applyRegion,
     * which may replace the cargo adapter that setupCargoSpinner just installed, so cargo has to
     * be set up first.
     */
    final void populateFields() {
        setupCargoSpinner();
        setupCycleSpinners();
        setupRegionSpinner();
        setupTimeZoneSpinner();
        setupStartHourSpinner();

        driverFirstName.setText(getUserPreferences().getDriverFirstName());
        driverLastName.setText(getUserPreferences().getDriverLastName());
        cdlNumber.setText(getUserPreferences().getCdlNumber());
        cdlIssuingState.setText(getUserPreferences().getCdlIssuingState());

        // The email field shows the account name rather than a preference value.
        driverEmail.setText(getAccount().getAccountName());

        // Carrier and main office values come from account-level properties; the driver and home
        // terminal values come from the user preferences.
        carrierName.setText(AccountProperties.getCarrier(getAppContext()));
        carrierDotNumber.setText(AccountProperties.getCarrierDotNumber(getAppContext()));
        mainOfficeStreet.setText(AccountProperties.getMainOfficeStreet(getAppContext()));
        mainOfficeCity.setText(AccountProperties.getMainOfficeCity(getAppContext()));
        mainOfficeState.setText(AccountProperties.getMainOfficeState(getAppContext()));
        mainOfficeZip.setText(AccountProperties.getMainOfficeZip(getAppContext()));
        phone.setText(AccountProperties.getMainOfficePhone(getAppContext()));

        homeTerminalStreet.setText(getUserPreferences().getHomeTerminalStreet());
        homeTerminalCity.setText(getUserPreferences().getHomeTerminalCity());
        homeTerminalState.setText(getUserPreferences().getHomeTerminalState());
        homeTerminalZip.setText(getUserPreferences().getHomeTerminalZip());
        canOffDutyDeferralBox.setChecked(getUserPreferences().isCanUseOffDutyDeferral());
        pdfReportEmail.setText(getUserPreferences().getPdfReceiverEmail());

        loadSignature();
    }

    private void showChangePasswordDialog() {
        ChangePasswordDialog dialog = ChangePasswordDialog.newInstance();
        dialog.show(getActivity().getFragmentManager(), "ChangePasswordDialog");
    }

    private void setupCargoSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                ArrayResourceIds.hos_cargo_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cargoValues = getResources().getStringArray(ArrayResourceIds.hos_cargo_values);
        cargoSpinner.setAdapter(adapter);

        Cargo cargo = getUserPreferences().getCargo();
        // The loop has no break, so if two entries map to the same cargo the later index wins. No
        // match leaves the spinner on its default selection. Cargo.valueOf throws if any entry is
        // not a constant name.
        for (int i = 0; i < cargoValues.length; i++) {
            if (cargo == Cargo.valueOf(cargoValues[i])) {
                cargoSpinner.setSelection(i);
            }
        }
    }

    private void setupRegionSpinner() {
        // The adapter is built straight from Region.values(), so a spinner position equals the
        // Region ordinal. saveDriverSettings relies on this when it indexes Region.values() by the
        // selected position.
        ArrayAdapter<Region> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                Region.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regionSpinner.setAdapter(adapter);

        Region region = getUserPreferences().getRegion();
        for (int i = 0; i < Region.values().length; i++) {
            if (region == Region.values()[i]) {
                regionSpinner.setSelection(i);
            }
        }
        // The listener is attached after the stored region has been selected.
        regionSpinner.setOnItemSelectedListener(new RegionSelectionListener(this));
    }

    private void setupCycleSpinners() {
        {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    ArrayResourceIds.hos_cycle_usa_options, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            usaCycleValues = getResources().getStringArray(ArrayResourceIds.hos_cycle_usa_values);
            usaCycleSpinner.setAdapter(adapter);

            Cycle cycle = getUserPreferences().getCycleUsa();
            // Selects the first USA option whose constant name matches the stored cycle.
            for (int i = 0; i < usaCycleValues.length; i++) {
                if (cycle == Cycle.valueOf(usaCycleValues[i])) {
                    usaCycleSpinner.setSelection(i);
                    break;
                }
            }
            // Only the USA cycle spinner gets a selection listener; the Canadian spinner has none.
            usaCycleSpinner.setOnItemSelectedListener(new OnSelectRefreshListener(this));
        }
        {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    ArrayResourceIds.hos_cycle_canada_options, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            canCycleValues = getResources().getStringArray(ArrayResourceIds.hos_cycle_canada_values);
            canCycleSpinner.setAdapter(adapter);

            Cycle cycle = getUserPreferences().getCycleCan();
            for (int i = 0; i < canCycleValues.length; i++) {
                if (cycle == Cycle.valueOf(canCycleValues[i])) {
                    canCycleSpinner.setSelection(i);
                    break;
                }
            }
        }
        // Runs after both cycle spinners are filled because the USA branch reads the USA cycle
        // selection through updateCargoForCycle.
        applyRegion(getUserPreferences().getRegion());
    }

    /**
     * Chooses the cargo list from the selected USA cycle. Texas70Hr7days and California80hr8days
     * get the special cargo list with the spinner locked, and any other cycle rebuilds the full
     * list and re-enables the spinner. With the special list shown, its position p is still looked
     * up as cargoValues[p] when saving.
     */
    final void updateCargoForCycle() {
        int position = usaCycleSpinner.getSelectedItemPosition();
        Cycle cycle = Enum.valueOf(Cycle.class, usaCycleValues[position]);

        if ((cycle == Cycle.Texas70Hr7days) || (cycle == Cycle.California80hr8days)) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    ArrayResourceIds.hos_special_cargo_option, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cargoSpinner.setAdapter(adapter);
            cargoSpinner.setEnabled(false);
        } else {
            setupCargoSpinner();
            cargoSpinner.setEnabled(true);
        }
    }

    /**
     * USA shows only the USA cycle row, disables the off-duty deferral box and lets the USA cycle
     * pick the cargo list. Any other region shows the Canadian cycle row and enables the deferral
     * box.
     */
    void applyRegion(Region region) {
        if (region == Region.USA) {
            usaCycleRow.setVisibility(View.VISIBLE);
            canCycleRow.setVisibility(View.GONE);
            canOffDutyDeferralBox.setEnabled(false);
            updateCargoForCycle();
        } else {
            usaCycleRow.setVisibility(View.GONE);
            canCycleRow.setVisibility(View.VISIBLE);
            canOffDutyDeferralBox.setEnabled(true);
        }

        // Canada locks cargo to the special list. Any region other than USA or Canada rebuilds the
        // full list, and setupCargoSpinner does not change whether the spinner is enabled.
        if (region == Region.Canada) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                    ArrayResourceIds.hos_special_cargo_option, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cargoSpinner.setAdapter(adapter);
            cargoSpinner.setEnabled(false);
        } else if (region != Region.USA) {
            setupCargoSpinner();
        }
    }

    private void setupTimeZoneSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                ArrayResourceIds.hos_timezone_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeZoneValues = getResources().getStringArray(ArrayResourceIds.hos_timezone_values);
        timeZoneSpinner.setAdapter(adapter);

        DateTimeZone timeZone = getUserPreferences().getHomeTerminalTimeZone();
        // Zones are compared by object identity, and the first match stops the search.
        for (int i = 0; i < timeZoneValues.length; i++) {
            if (timeZone == DateTimeZone.forID(timeZoneValues[i])) {
                timeZoneSpinner.setSelection(i);
                break;
            }
        }
    }

    private void setupStartHourSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                ArrayResourceIds.hos_start_hour_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startHourSpinner.setAdapter(adapter);
        // The spinner position is the hour of day, so option i stands for hour i. For example, a
        // stored start time of 06:00 selects position 6.
        startHourSpinner.setSelection(getUserPreferences().getStartTimeOfDay().getHourOfDay());
    }

    /**
     * Carrier info is written only for admins. Driver settings are written next, so the driver
     * daily update and the co-driver name update that follow read preferences that already hold
     * the new values.
     */
    private void saveChanges() {
        if (editable)
            saveCarrierInfo();
        saveDriverSettings();
        DriverDailyUtils.updateDriverDailyFromPrefs(getAccount());
        DriverDailyUtils.updateCoDriverNames(getApp().getAccounts());
    }

    private void saveCarrierInfo() {
        // Saves the carrier name only if it is empty or its trimmed length reaches the minimum. If
        // the minimum were 2, an empty field would clear the stored value, while " A " would trim
        // to 1 character and be skipped, leaving the old value in place. This is the same rule
        // onFocusChange uses to show its error.
        if(TextUtils.isEmpty(carrierName.getText()) || TextUtils.getTrimmedLength(carrierName.getText()) >= carrierNameDotNumberMinLength) {
            AccountProperties.setCarrier(getAppContext(), carrierName.getText().toString());
        }

        if(TextUtils.isEmpty(carrierDotNumber.getText()) || TextUtils.getTrimmedLength(carrierDotNumber.getText()) >= carrierNameDotNumberMinLength) {
            AccountProperties.setCarrierDotNumber(getAppContext(), carrierDotNumber.getText().toString());
        }

        // The main office fields and phone are saved without any length check.
        AccountProperties.setMainOfficeStreet(getAppContext(), mainOfficeStreet.getText().toString());
        AccountProperties.setMainOfficeCity(getAppContext(), mainOfficeCity.getText().toString());
        AccountProperties.setMainOfficeState(getAppContext(), mainOfficeState.getText().toString());
        AccountProperties.setMainOfficeZip(getAppContext(), mainOfficeZip.getText().toString());
        AccountProperties.setMainOfficePhone(getAppContext(), phone.getText().toString());

        // Asks for an incremental account property sync so the new carrier values are sent for
        // this account.
        SyncRequester.getInstance(getAppContext()).requestAccountPropertySync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
    }

    private void saveDriverSettings() {
        getUserPreferences().setDriverFirstName(driverFirstName.getText().toString());
        getUserPreferences().setDriverLastName(driverLastName.getText().toString());
        getUserPreferences().setDriverSignature(signature);
        getUserPreferences().setHomeTerminalStreet(homeTerminalStreet.getText().toString());
        getUserPreferences().setHomeTerminalCity(homeTerminalCity.getText().toString());
        getUserPreferences().setHomeTerminalState(homeTerminalState.getText().toString());
        getUserPreferences().setHomeTerminalZip(homeTerminalZip.getText().toString());

        int pos = usaCycleSpinner.getSelectedItemPosition();
        // Enum.valueOf throws if the selected entry is not a Cycle constant name, and a position
        // of -1 (nothing selected) would fail the array lookup.
        Cycle cycle = Enum.valueOf(Cycle.class, usaCycleValues[pos]);
        getUserPreferences().setCycleUsa(cycle);

        pos = canCycleSpinner.getSelectedItemPosition();
        Cycle canCycle = Enum.valueOf(Cycle.class, canCycleValues[pos]);
        getUserPreferences().setCycleCan(canCycle);

        // Clear the oil field exception unless the USA cycle is 70 hours / 8 days
        if (cycle != Cycle.US70hr8days) {
            EnumSet<HosException> hosExceptions = getUserPreferences().getHosExceptions();
            hosExceptions.remove(HosException.OilFieldOperations);
            getUserPreferences().setHosExceptions(hosExceptions);
        }

        pos = cargoSpinner.getSelectedItemPosition();
        Cargo cargo = Enum.valueOf(Cargo.class, cargoValues[pos]);
        getUserPreferences().setCargo(cargo);

        pos = timeZoneSpinner.getSelectedItemPosition();
        DateTimeZone timeZone = DateTimeZone.forID(timeZoneValues[pos]);
        getUserPreferences().setHomeTerminalTimeZone(timeZone);

        String emails = pdfReportEmail.getText().toString().trim();
        List<String> separatedEmails = Arrays.asList(emails.split(","));
        List<String> invalidEmails = new ArrayList<>();
        for (String email : separatedEmails) {
            // Empty pieces, such as the one between two adjacent commas, are skipped rather than
            // reported.
            if (!TextUtils.isEmpty(email) && !VtUtils.isValidEmail(email.trim())) {
                invalidEmails.add(email);
            }
        }
        if (invalidEmails.size() > 0) {
            String message = TextUtils.join(",", invalidEmails) + (invalidEmails.size() > 1 ? " are invalid emails" : " is an invalid email");
            Toast.makeText(getAppContext(), message, Toast.LENGTH_LONG).show();
        }
        getUserPreferences().setPdfReceiverEmail(emails);

        // The previous region must be read before setRegion below overwrites it.
        Region previousRegion = getUserPreferences().getRegion();
        Region region = Region.values()[regionSpinner.getSelectedItemPosition()];

        int pos2 = startHourSpinner.getSelectedItemPosition();
        // Computed before any of the three values is written, because it compares the screen
        // against what is stored. For example, changing only the start hour from 0 to 5 makes
        // apply true.
        boolean apply = (pos2 != getUserPreferences().getStartTimeOfDay().getHourOfDay())
                || (canOffDutyDeferralBox.isChecked() != getUserPreferences().isCanUseOffDutyDeferral())
                || (region != previousRegion);

        // The start time is stored on the hour, and a remark is recorded only when the hour
        // actually changed.
        if (pos2 != getUserPreferences().getStartTimeOfDay().getHourOfDay()) {
            LocalTime startTimeOfDay = new LocalTime(pos2, 0);
            getUserPreferences().setStartTimeOfDay(startTimeOfDay);
            postStartTimeChange(startTimeOfDay);
        }

        getUserPreferences().setCanUseOffDutyDeferral(canOffDutyDeferralBox.isChecked());

        getUserPreferences().setRegion(region);

        // The user preference sync is requested on every save, whether or not anything changed.
        SyncRequester.getInstance(getAppContext()).requestUserPreferenceSync(SyncRequestType.INCREMENTAL_SYNC,
                getAccount());

        if (apply) {
            // Runs last, after every changed option has been stored.
            getHosEngine().applyOptionChanges();
        }
    }

    /**
     * Records the new start time as a remark event carrying the latest VbusMonitor data. Joda's
     * "ha" pattern gives the 12-hour clock hour plus AM/PM, so hour 14 produces "New Start Time Of
     * Day: 2PM".
     */
    private void postStartTimeChange(LocalTime time) {
        String msg = "New Start Time Of Day: " + time.toString("ha");
        RemarkEvent remarkEvent = new RemarkEvent(getAccount(), VbusMonitor.getLatestData(), msg);
        remarkEvent.createHistory();
    }

    private void loadSignature() {
        // Only fills from preferences when no signature is held, so a newly captured signature is
        // not replaced by the stored one.
        if (signature == null) {
            signature = getUserPreferences().getDriverSignature();
        }
        Bitmap bmap = VtUtils.base64ToBitmap(signature);
        signatureImage.setImageBitmap(bmap);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // getString needs the fragment to be attached, and focus changes can arrive when it is
        // not.
        if (isAdded()) {
            String errorMsg = getString(ResourceIds.settings_carrier_error_msg);
            // On leaving a carrier field that is non-empty but shorter than the minimum after
            // trimming, the field shows an error with the minimum and that field's maximum filled
            // into the message. saveCarrierInfo would skip such a value.
            if(!hasFocus && v.getId() == carrierName.getId()
                    && !TextUtils.isEmpty(carrierName.getText())
                    && TextUtils.getTrimmedLength(carrierName.getText()) < carrierNameDotNumberMinLength) {
                carrierName.setError(String.format(errorMsg, carrierNameDotNumberMinLength, carrierNameMaxLength));
                postErrorScroll(carrierName);
            } else if (!hasFocus && v.getId() == carrierDotNumber.getId()
                    && !TextUtils.isEmpty(carrierDotNumber.getText())
                    && TextUtils.getTrimmedLength(carrierDotNumber.getText()) < carrierNameDotNumberMinLength) {
                carrierDotNumber.setError(String.format(errorMsg, carrierNameDotNumberMinLength, carrierDotNumberMaxLength));
                postErrorScroll(carrierDotNumber);
            }
        }
    }

    /**
     * Posting to the view's queue runs FocusRequestRunnable for that view only after the current
     * focus change has been handled.
     */
    private void postErrorScroll(View v) {
        v.post(new FocusRequestRunnable(this, v));
    }
}

/*
 * Edits the driver daily for one date and saves it, also pushing the shipping docs to preferences
 * and co-drivers. onAttach loads the daily and builds the provider, the model watcher and the
 * asset resolver. It must run before onCreateDialog, because populateFields reads daily and
 * assetResolver. Saving copies the text fields into the daily, updates the user preferences when
 * the daily is today, stores the daily and shares its shipping docs with each co-driver. Between
 * onResume and onPause, two watchers stay registered: dailyWatcher reloads the whole daily when a
 * newer version arrives, and DailyChangeObserver re-resolves only the vehicle and trailer.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Update and edit the driver log form
 *
 */
public class DriverLogFormDialog extends BaseDrivertraqDialog
        implements DialogInterface.OnClickListener, View.OnClickListener, VersionListener {
    /**
     * Package-private so DailyChangeObserver can read it; onVersionChanged replaces it with the
     * reloaded record.
     */
    IDriverDaily daily;
    /**
     * Written by DailyChangeObserver before it calls updateAssets; updateAssets keeps any non-null
     * value already here.
     */
    Asset vehicle;
    Asset trailer;
    
    @Override
    public void onVersionChanged(long id, long version) {
    	// The text fields are refilled from the reloaded record, so any unsaved typing in them is
    	// overwritten.
    	daily = dailyProvider.findById(id);
    	MessageDialogFragment.newInstance("Driver Daily Updated", "A more recent version of this driver daily has been downloaded. The display will now update.", "OK", null).show(getFragmentManager(), null);
    	populateFields();
    }
    
    private EditText manifestEdit;
    private EditText commodityEdit;
    private EditText driverEdit;
    private EditText carrierEdit;
    private EditText carrierDotEdit;
    private EditText vehicleEdit;
    private EditText trailerEdit;
    /**
     * new Handler() binds to the Looper of the thread that constructs the dialog, and change
     * callbacks are delivered there.
     */
    private ContentObserver observer = new DailyChangeObserver(this, new Handler());
    private ModelObserver<IDriverDaily> dailyWatcher;
    private BaseModelProvider<IDriverDaily> dailyProvider;
    AssetManager assetResolver;
    
    /**
     * A null date is stored as an empty string, which onAttach turns into today's date through the
     * HOS algorithm; any other date round-trips through its ISO text and LocalDate.parse.
     */
    public static DriverLogFormDialog newInstance(LocalDate editDate) {
        DriverLogFormDialog dialog = new DriverLogFormDialog();

        Bundle args = new Bundle();
        String dateStr = "";
        if (editDate != null) {
            dateStr = editDate.toString();
        }
        args.putString("editDate", dateStr);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        dailyProvider = new DriverDailyDao(getAppContext());

        String dateStr = getArguments().getString("editDate");
        LocalDate date;

        if (TextUtils.isEmpty(dateStr)) {
            date = getHosAlgorithm().toLocalDate(DateTime.now());
        } else {
            date = LocalDate.parse(dateStr);
        }

        daily = getHosAlgorithm().getDaily(date);
        // Only created here; it does not listen until onResume calls register.
        dailyWatcher = new ModelObserver<IDriverDaily>(getAppContext().getContentResolver(), dailyProvider, daily, this);
        
        assetResolver = new AssetManager(getAccount());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resize the window for the soft keyboard and keep the keyboard hidden when the dialog is shown
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View v = activity.getLayoutInflater().inflate(LayoutIds.dialog_drivertraq_log_form, null);

        // Hook up some views
        carrierEdit = (EditText) v.findViewById(ViewIds.etCarrier);
        carrierDotEdit = (EditText) v.findViewById(ViewIds.etCarrierDotNumber);
        driverEdit = (EditText) v.findViewById(ViewIds.etDriver);
        manifestEdit = (EditText) v.findViewById(ViewIds.etShippingDocsManifest);
        commodityEdit = (EditText) v.findViewById(ViewIds.etShippingDocsShipperCommodity);
        vehicleEdit = (EditText) v.findViewById(ViewIds.etVehicleName);
        trailerEdit = (EditText) v.findViewById(ViewIds.etTrailerName);
        Button switchTruckBtn = (Button) v.findViewById(ViewIds.btnSwitchTruck);
        switchTruckBtn.setOnClickListener(this);
        
        // Must follow the findViewById calls, since populateFields writes into those fields.
        populateFields();

        // Initialize the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Driver Log Form")
                .setView(v)
                .setPositiveButton(ResourceIds.log_form_save, this)
                .setNegativeButton(ResourceIds.log_form_cancel, null);
        return builder.create();
    }

    private void populateFields() {
        // Populate the views with the current user values
        carrierEdit.setText(daily.getCarrier());
        carrierDotEdit.setText(daily.getCarrierUsDotNumber());
        driverEdit.setText(daily.getDriverName());
        manifestEdit.setText(daily.getShippingDocsManifest());
        commodityEdit.setText(daily.getShippingDocsShipperCommodity());
        
        updateAssets();
    }

    /**
     * The trailer is re-resolved on every call and falls back to AssetManager.noAsset when none is
     * found. The vehicle is resolved only while the field is null; after that it keeps its value
     * unless DailyChangeObserver assigns a new one first. A null vehicle shows as empty text.
     */
    final void updateAssets() {
    	Asset trailerResolved = assetResolver.getTrailerForDaily(daily);
        Asset vehicleResolved = assetResolver.getVehicleForDaily(daily);
        vehicle = vehicle != null ? vehicle : vehicleResolved;
        trailer = (trailerResolved != null ? trailerResolved : AssetManager.noAsset);
        vehicleEdit.setText(vehicle == null ? "" : vehicle.getName());
        trailerEdit.setText(trailer == null ? "" : trailer.getName());
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Save reaches this branch, because the negative button has no listener.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Read the shipping doc text the user entered
            String manifestStr = manifestEdit.getText().toString();
            String commodityStr = commodityEdit.getText().toString();

            // Set the current daily fields
            daily.setCarrier(carrierEdit.getText().toString());
            daily.setCarrierUsDotNumber(carrierDotEdit.getText().toString());
            daily.setDriverName(driverEdit.getText().toString());
            daily.setShippingDocsManifest(manifestStr);
            daily.setShippingDocsShipperCommodity(commodityStr);

            // If the shipping doc info is for today, update the current user preferences
            if (daily.isToday(getHosAlgorithm())) {
                getUserPrefs().setShipmentDocsManifest(manifestStr);
                getUserPrefs().setShippingDocsShipperCommodity(commodityStr);
                SyncRequester.getInstance(getAppContext()).requestUserPreferenceSync(
                		SyncRequestType.INCREMENTAL_SYNC, getAccount());
            }

            // Update the driver daily
            DriverDailyUtils.saveDriverDaily(getAccount(), daily);

            // Update the shipping doc info for all codrivers
            for (IVtAccount coDriver : getAccount().getCoDrivers()) {
            	// Each co-driver is shared the docs by date; an empty co-driver list skips
            	// sharing.
            	DriverDailyUtils.shareShippingDocs(getAccount(), coDriver, daily.getDate());
            }

            // Dismiss the dialog
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so neither watcher sends callbacks to a paused dialog.
        dailyWatcher.register();
        // notifyForDescendants is false, so only changes reported on exactly this URI reach the
        // observer.
        getAppContext().getContentResolver().registerContentObserver(DriverDailyTable.driverDailyUri, false, observer);
    }

    @Override
    public void onPause() {
        super.onPause();
        dailyWatcher.unregister();
        getAppContext().getContentResolver().unregisterContentObserver(observer);
    }

	@Override
	public void onClick(View view) {
		// Opens the truck switch dialog for this daily's date, shown under a fixed fragment tag.
		SwitchTruckDialog.newInstance(false, daily.getDate(), false, DialogActionType.SWITCH).show(getFragmentManager(), "switchTruckDialogFragment");
	}
}

/*
 * Driver options menu: each button either opens a dialog targeted back at this fragment, starts
 * another activity, or closes the screen. Dialogs opened with setTargetFragment get a request code
 * (switch truck 0, shipping docs 1, exception 2, remark 3), and onActivityResult branches on that
 * code to save shipping documents or show a confirmation toast. Remark, shipping-docs and
 * exception actions first pass checkNotCertified for today's daily. The accounts list is filled
 * when the view is built and refreshed by an observer that is registered only between onResume and
 * onPause; switchDriver reads it to decide whether switching is possible.
 */
package com.solnonia.drivertraq.driver_options;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.dialogs.AddExceptionDialog;
import com.solnonia.drivertraq.dialogs.AddRemarkDialog;
import com.solnonia.drivertraq.dialogs.DialogActionType;
import com.solnonia.drivertraq.dialogs.DialogResultListener;
import com.solnonia.drivertraq.dialogs.EnterShippingDocsDialog;
import com.solnonia.drivertraq.dialogs.GainTimeDialog;
import com.solnonia.drivertraq.dialogs.DriverPickerDialog;
import com.solnonia.drivertraq.dialogs.SwitchTruckDialog;
import com.solnonia.drivertraq.dialogs.UncertifyLogDialog;
import com.solnonia.drivertraq.driver_documents.DriverDocumentActivity;
import com.solnonia.drivertraq.log_review.RoadsideInspectionStartActivity;
import com.solnonia.drivertraq.switchtruck.EquipmentActivity;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.provider.LoggedInUserTable;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class DriverOptionFragment extends AccountFragment implements View.OnClickListener, DialogResultListener {

    /**
     * Copy of the app's accounts; AccountsObserver assigns this field directly, and switchDriver
     * compares its size against one.
     */
    List<IVtAccount> accounts = new ArrayList<>();
    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, so observer
     * callbacks are delivered on that thread.
     */
    private ContentObserver accountObserver = new AccountsObserver(this, new Handler());

    public static DriverOptionFragment newInstance() {
        DriverOptionFragment frag = new DriverOptionFragment();
        // Retaining the instance keeps this object, its accounts list and its observer across
        // activity recreation; onCreateView still runs again for the new view and reloads the
        // list.
        frag.setRetainInstance(true);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.driver_options_fragment, container, false);
        Button btnSwitchTruckTxt = (Button) view.findViewById(ViewIds.btnSwitchTruck);
        Button enterShippingDocs = (Button) view.findViewById(ViewIds.enterShippingDocsBtn);
        Button addRemark = (Button) view.findViewById(ViewIds.addRemarkBtn);
        Button addException = (Button) view.findViewById(ViewIds.addExceptionBtn);
        Button roadSideInspBtn = (Button) view.findViewById(ViewIds.roadSideInspBtn);
        Button addDocument = (Button) view.findViewById(ViewIds.addDocumentsBtn);
        Button loginCoDriver = (Button) view.findViewById(ViewIds.LoginCoDriverBtn);
        Button gainTime = (Button) view.findViewById(ViewIds.gainTimeAtBtn);
        Button returnToMainHOSBtn = (Button) view.findViewById(ViewIds.returnToMainHOSBtn);

        Button switchDriverBtn = (Button) view.findViewById(ViewIds.switchDriverBtn);

        btnSwitchTruckTxt.setOnClickListener(this);
        enterShippingDocs.setOnClickListener(this);
        addRemark.setOnClickListener(this);
        addException.setOnClickListener(this);
        roadSideInspBtn.setOnClickListener(this);
        addDocument.setOnClickListener(this);
        returnToMainHOSBtn.setOnClickListener(this);
        loginCoDriver.setOnClickListener(this);
        switchDriverBtn.setOnClickListener(this);
        gainTime.setOnClickListener(this);


        // Reloaded each time the view is built, because the observer only tracks changes while the
        // fragment is resumed.
        accounts = new ArrayList<>(getApp().getAccounts());
        // Switching drivers and logging in a co-driver are offered only when team driving is
        // enabled; otherwise both buttons are removed from the layout.
        if (AccountProperties.isTeamDrivingEnabled(getActivity())) {
            switchDriverBtn.setVisibility(View.VISIBLE);
            loginCoDriver.setVisibility(View.VISIBLE);
        } else {
            switchDriverBtn.setVisibility(View.GONE);
            loginCoDriver.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while resumed; with notifyForDescendants false, only changes
        // reported for this exact URI trigger the observer.
        getAppContext().getContentResolver().registerContentObserver(LoggedInUserTable.contentUri, false, accountObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the observer does not stay attached to the
        // app-wide content resolver while this fragment is paused.
        getAppContext().getContentResolver().unregisterContentObserver(accountObserver);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // When ClickThrottle reports a double click, the whole tap is ignored and no branch runs.
        if (!ClickThrottle.isDoubleClick()) {
            // Today's date is taken from the HOS algorithm's own conversion of the current time,
            // and the same date is used for the certification check and the exception dialog.
            LocalDate currentDate = getHosAlgorithm().toLocalDate(DateTime.now());

            if (id == ViewIds.btnSwitchTruck) {
                SwitchTruckDialog dialog = SwitchTruckDialog.newInstance(true, null, true, DialogActionType.SWITCH);
                // Request code 0 reaches onActivityResult, where it is deliberately ignored.
                dialog.setTargetFragment(DriverOptionFragment.this, 0);
                dialog.show(getFragmentManager(), "switchTruckDialogFragment");
            } else if (id == ViewIds.addRemarkBtn) {
                // A certified daily blocks this dialog: checkNotCertified shows the uncertify
                // prompt instead, and the remark dialog is not opened on this tap.
                if (checkNotCertified(currentDate)) {
                    DialogFragment removedDialogFragment = AddRemarkDialog.newInstance();
                    // Code 3 makes onActivityResult show the "Remark added!" toast on RESULT_OK.
                    removedDialogFragment.setTargetFragment(DriverOptionFragment.this, 3);
                    removedDialogFragment.show(getActivity().getFragmentManager(), "AddRemarks");
                }
            } else if (id == ViewIds.enterShippingDocsBtn) {
                if (checkNotCertified(currentDate)) {
                    DialogFragment dialog = EnterShippingDocsDialog.newInstance("Enter Shipping Docs");
                    // Code 1 selects the branch in onActivityResult that reads the manifest and
                    // commodity extras.
                    dialog.setTargetFragment(DriverOptionFragment.this, 1);
                    dialog.show(getActivity().getFragmentManager(), "EnterShipmentID");
                }
            } else if (id == ViewIds.addExceptionBtn) {
                if (checkNotCertified(currentDate)) {
                    DialogFragment dialog = AddExceptionDialog.newInstance("Add Exception", currentDate);
                    // Code 2 selects the "Exception saved!" toast branch in onActivityResult.
                    dialog.setTargetFragment(DriverOptionFragment.this, 2);
                    dialog.show(getActivity().getFragmentManager(), "AddException");
                }
            } else if (id == ViewIds.roadSideInspBtn) {
                Intent roadsideInspectionIntent = new Intent(getActivity(), RoadsideInspectionStartActivity.class);
                startActivity(roadsideInspectionIntent);
            } else if (id == ViewIds.addDocumentsBtn) {
                Intent addDocumentsIntent = new Intent(getActivity(), DriverDocumentActivity.class);
                startActivity(addDocumentsIntent);
            } else if (id == ViewIds.switchDriverBtn) {
                // switchDriver decides between the picker and an explanatory message based on the
                // cached account count.
                switchDriver();
                return;
            } else if (id == ViewIds.gainTimeAtBtn) {
                // No target fragment is set, so this dialog's outcome never reaches
                // onActivityResult.
                GainTimeDialog dialog = GainTimeDialog.newInstance();
                dialog.show(getActivity().getFragmentManager(), "GainTime");
                return;
            } else if (id == ViewIds.LoginCoDriverBtn) {
                Intent loginIntent = new Intent(getActivity(), StartMainActivity.class);
                Bundle loginBundle = new Bundle();
                // The "is_add_account" extra is set to true so the login flow is opened for adding
                // another account rather than a plain start.
                loginBundle.putBoolean("is_add_account", true);
                loginIntent.putExtras(loginBundle);
                startActivity(loginIntent);
            } else if (id == ViewIds.returnToMainHOSBtn) {
                // Finishing the host activity closes the options screen and returns to the
                // activity underneath.
                getActivity().finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The current daily is looked up for every request code, although only the shipping-docs
        // branch uses it.
        IDriverDaily currentDriverDaily = getHosAlgorithm().getDaily(DateTime.now());

        switch (requestCode) {
            case 0:
                break;

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // These extra keys must match the ones the shipping-docs dialog puts into its
                    // result intent.
                    String shippingDocs = intent.getStringExtra("manifestNumber");
                    String shipperCommodity = intent.getStringExtra("shipperCommodity");

                    // The values are stored both as user preferences and on today's daily, so
                    // later dailies can be filled from the preferences.
                    getUserPreferences().setShipmentDocsManifest(shippingDocs);
                    getUserPreferences().setShippingDocsShipperCommodity(shipperCommodity);

                    // Save driver daily with shipment num.
                    currentDriverDaily.setShippingDocsManifest(shippingDocs);
                    currentDriverDaily.setShippingDocsShipperCommodity(shipperCommodity);
                    DriverDailyUtils.saveDriverDaily(getAccount(), currentDriverDaily);

                    // Requests an incremental preference sync for the current account so the saved
                    // shipping values are uploaded.
                    SyncRequester.getInstance(getAppContext()).requestUserPreferenceSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

                    // Save shipping docs for codrivers as well
                    Collection<IVtAccount> coDrivers = getAccount().getCoDrivers();
                    // Each co-driver receives the same shipping docs for the daily's date; with no
                    // co-drivers the loop does nothing.
                    for (IVtAccount coDriver : coDrivers) {
                        DriverDailyUtils.shareShippingDocs(getAccount(), coDriver, currentDriverDaily.getDate());
                    }
                    Toast.makeText(getActivity(), "Shipping Docs saved!", Toast.LENGTH_LONG).show();
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "Exception saved!", Toast.LENGTH_LONG).show();
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "Remark added!", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    private void switchDriver() {
        // At least two accounts are needed to switch; for example, a driver plus one logged-in
        // co-driver gives a size of 2 and opens the picker, while a single or empty list shows the
        // message.
        if (accounts.size() > 1) {
            DriverPickerDialog.newInstance().show(getActivity().getFragmentManager(), "SwitchDriver");
        } else {
            MessageDialogFragment.newInstance("You can't switch with a single driver.", null, null,null).show(getActivity().getFragmentManager(), null);
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean checkNotCertified(LocalDate currentDate) {
        // The daily is looked up for the given date; the method expects a daily to exist, since
        // isCertified is called on it directly.
        IDriverDaily driverDaily = getHosAlgorithm().getDaily(currentDate);

        // Returns false after showing the uncertify prompt so the caller skips its dialog; returns
        // true only when the daily is not certified.
        if (driverDaily.isCertified()) {
            DialogFragment dialogFragment = UncertifyLogDialog.newInstance(currentDate);
            dialogFragment.show(getActivity().getFragmentManager(), "ConfirmUncertifyDialog");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onDialogResult(DialogFragment dialog) {
        // Any dialog result delivered through DialogResultListener opens the equipment screen,
        // without checking which dialog sent it.
        startActivity(new Intent(getActivity(), EquipmentActivity.class));
    }
}

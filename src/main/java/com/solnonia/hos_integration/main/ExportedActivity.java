/*
 * Entry point that carries out one HOS request, chosen by the starting intent's action, and then
 * finishes. It requires a manually logged-in account. A request runs only on the activity's first
 * creation; onSaveInstanceState records false so a recreated instance does not repeat it. Some
 * requests open a dialog whose dismissal finishes this activity. Others start another activity and
 * finish at once. The DVIR request builds an inspection, runs it through InspectAreasActivity
 * under request code 0, and turns the finishing item into a result code of 1, 2 or 3 for the
 * caller. The activity also receives shipping-docs results and logout sync callbacks.
 */
package com.solnonia.hos_integration.main;

import android.accounts.Account;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solnonia.drivertraq.log_review.RoadsideInspectionStartActivity;
import com.solnonia.hos_integration.dashboard.HosDashboardActivity;
import com.solnonia.hos_integration.dialogs.ExceptionDialog;
import com.solnonia.hos_integration.dialogs.GainTimeDialog;
import com.solnonia.hos_integration.dialogs.LogoutDialog;
import com.solnonia.hos_integration.dialogs.ShippingDocsDialog;
import com.solnonia.hos_integration.dialogs.ShippingDocsListener;
import com.solnonia.hos_integration.dialogs.TimeRemainingDialog;
import com.solnonia.hos_integration.query.InspectionItemQuery;
import com.solnonia.hos_integration.tasks.InspectionBuilder;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.dialogs.LogoutListener;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.Inspection.InspectionStatus;
import com.solnonia.vtlib.form.perform.InspectAreasActivity;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.sync.AccountSyncListener;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;
import com.solnonia.vtlib.util.VtBaseActivity;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ExportedActivity extends VtBaseActivity implements ShippingDocsListener, LogoutListener, AccountSyncListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is true, so a fresh launch dispatches the intent action.
        boolean isFirstCreate = true;
        IVtAccount account = getAccount();
        // A missing account or one not logged in manually ends the activity before any action
        // runs.
        if (account == null || !new UnidentifiedDriverHelper().isManualLogin(account)) {
            Toast.makeText(this, "Please login first", Toast.LENGTH_SHORT).show();
            finish();

            // The return stops onCreate so dispatchIntentAction is never reached after finish().
            return;
        }

        // A restored instance reads back the false stored in onSaveInstanceState. This keeps a
        // rotation during, for example, the gain-time dialog from opening a second dialog over the
        // one the fragment manager restores.
        if (savedInstanceState != null)
            isFirstCreate = savedInstanceState.getBoolean("isFirstCreate", true);

        if (isFirstCreate)
            dispatchIntentAction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the only code used, by startInspection. Results for any other code are
        // ignored.
        switch (requestCode) {
            case 0:
                handleInspectionResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is written before the parent saves state, so every saved bundle marks the next
        // creation as not-first.
        outState.putBoolean("isFirstCreate", false);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLogout(DialogFragment dialog, ArrayList<Account> accounts) {
        // Hands the accounts and this activity to the app-level logout flow.
        getApp().showLogoutDialog(accounts, this);
    }

    /**
     * A successful sync and a failed sync end the same way: the logout finishes.
     */
    @Override
    public void onAccountsSynced(ArrayList<Account> accounts) {
        finishAfterLogout(accounts);
    }

    @Override
    public void onAccountsFailed(ArrayList<Account> accounts) {
        finishAfterLogout(accounts);
    }

    @Override
    public void onShippingDocsEntered(Intent result) {
        Context context = getApplicationContext();
        // The shipping docs are attached to the daily record for the current moment.
        IDriverDaily driverDaily = getHosAlgorithm().getDaily(DateTime.now());
        String manifestNumber = result.getStringExtra("manifestNumber");
        String shipperCommodity = result.getStringExtra("shipperCommodity");

        // The values go both into user preferences and into today's daily record. Only the
        // preferences are queued for an incremental sync here.
        getUserPrefs().setShipmentDocsManifest(manifestNumber);
        getUserPrefs().setShippingDocsShipperCommodity(shipperCommodity);
        driverDaily.setShippingDocsManifest(manifestNumber);
        driverDaily.setShippingDocsShipperCommodity(shipperCommodity);
        // The daily is saved before it is shared, so each co-driver gets the stored values for the
        // daily's date.
        DriverDailyUtils.saveDriverDaily(getAccount(), driverDaily);
        SyncRequester
                .getInstance(context)
                .requestUserPreferenceSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());

        for (IVtAccount shared : getAccount().getCoDrivers())
            DriverDailyUtils.shareShippingDocs(getAccount(), shared, driverDaily.getDate());

        Toast.makeText(context, "Shipping Docs saved!", Toast.LENGTH_LONG).show();
        // Finishing here ends the request once the data is saved. The dialog's own dismiss would
        // also finish this activity.
        finish();
    }

    /**
     * Accounts are logged out, and every notification from this app is cleared, only while a
     * fragment tagged "syncDialogLogout" is present. Otherwise the activity just finishes.
     */
    private void finishAfterLogout(ArrayList<Account> accounts) {
        if (getFragmentManager().findFragmentByTag("syncDialogLogout") != null) {
            getApp().logoutAccountsAndSwitch(accounts, false);
            NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancelAll();
        }
        finish();
    }

    private void handleInspectionResult(int resultCode, Intent data) {
        // For example, a finishing item "Defects Corrected" sets result 3, and an item that
        // matches none of the three names sets RESULT_CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            // The finishing item id comes from the extra "inspectionFinishId" set by
            // InspectAreasActivity.
            long itemId = data.getExtras().getLong("inspectionFinishId");
            InspectionItemQuery inspectionItemQuery = new InspectionItemQuery(this);
            // map the finishing item of the inspection to a result code for the caller
            switch(inspectionItemQuery.findInspectionResult(itemId).getItem()) {
                case "Condition Satisfactory":
                    setResult(1);
                    break;
                case "Condition Unsatisfactory":
                    setResult(2);
                    break;
                case "Defects Corrected":
                    setResult(3);
                    break;
                default:
                    setResult(Activity.RESULT_CANCELED);
                    break;
            }
        } else {
            // Any result other than OK, such as RESULT_CANCELED (0), is passed to the caller
            // unchanged.
            setResult(resultCode);
        }
        finish();
    }

    private void dispatchIntentAction() {
        Intent intent = getIntent();
        // an intent without an action takes the default branch
        switch(intent.getAction() == null ? "" : intent.getAction()) {
            // The dialog stays open over this activity. The activity ends when the dialog is
            // dismissed or the docs are saved.
            case "android.intent.action.SET_SHIPPING_MANIFEST":
                ShippingDocsDialog
                        .newInstance("Enter Shipping Docs")
                        .show(getFragmentManager(), "ShippingDocsDialog");
                break;
            case "android.intent.action.HOS_DASHBOARD":
                // The dashboard and log-review actions hand off to another activity and finish
                // this one at once.
                startActivity(new Intent(this, HosDashboardActivity.class));
                finish();
                break;
            case "android.intent.action.HOS_GAIN_TIME":
                GainTimeDialog.newInstance()
                        .show(getFragmentManager(), "GainTimeAtDialog");
                break;
            case "android.intent.action.HOS_EXCEPTION":
                // The exception dialog is opened for today's date, as converted by the HOS
                // algorithm.
                ExceptionDialog.newInstance("Add Exception",
                        getHosAlgorithm().toLocalDate(DateTime.now()))
                        .show(getFragmentManager(), "HosExceptionDialog");
                break;
            case "android.intent.action.HOS_LOG_REVIEW":
                startActivity(new Intent(this, RoadsideInspectionStartActivity.class));
                finish();
                break;
            case "android.intent.action.HOS_LOGOUT":
                // The logout dialog uses the account AccountUtils reports as current, which may
                // differ from getAccount().
                LogoutDialog.newInstance(AccountUtils.getCurrentAccount(this))
                        .show(this.getFragmentManager(), "LogoutDialog");
                break;
            case "android.intent.action.HOS_DVIR":
                // The intent extras carry the vehicle, trailer, inspector type, trip type and
                // certify message that InspectionBuilder reads.
                InspectionBuilder builder = new InspectionBuilder(this, getAccount());
                Inspection hosInspection = builder.buildInspection(intent.getExtras());
                if (hosInspection != null) {
                    // The new inspection is marked DIRTY before it starts.
                    hosInspection.setRestState(RestState.DIRTY);
                    startInspection(hosInspection);
                } else {
                    // When the build fails, the builder's error code (4, 5 or 6) goes back as the
                    // activity result in place of a mapped outcome.
                    setResult(builder.getErrorCode());
                    finish();
                }
                break;
            case "android.intent.action.HOS_TIME_REMAINING":
                TimeRemainingDialog.newInstance()
                        .show(getFragmentManager(), "TimeRemainingDialog");
                break;
            // Unknown actions, and intents with no action, finish with no result set.
            default:
                finish();
                break;
        }
    }

    private void startInspection(Inspection inspection) {
        // Only an inspection that has not started is switched to IN_PROGRESS and saved. One
        // already under way is opened as it is.
        if (inspection.getStatus() == InspectionStatus.NOT_STARTED) {
            inspection.setStatus(InspectionStatus.IN_PROGRESS);
            InspectionProvider provider = new InspectionProvider(this);
            provider.save(inspection);
        }
        Intent inspectAreas = new Intent(this, InspectAreasActivity.class);
        inspectAreas.putExtra("inspectionId", inspection.getId());
        // Request code 0 routes the result to handleInspectionResult through onActivityResult.
        startActivityForResult(inspectAreas, 0);
    }
}

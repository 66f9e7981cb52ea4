/*
 * Dialog for exporting hours-of-service records from the current cycle as an ELD output file, by
 * Bluetooth, email or USB. On start it shows a progress dialog, and HosDataLoader loads records
 * and vehicles in the background, fills hosRecords and assets, and then refreshes the vehicle
 * spinner. Choosing a channel opens a comment dialog; USB asks for re-authentication first. The
 * comment comes back through onActivityResult, which builds the file for the selected vehicle and
 * hands it to that channel. Outcomes go out as local broadcasts, and any dismissal finishes the
 * host activity.
 */
package com.solnonia.drivertraq.elddatatransfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.dialogs.BaseDrivertraqDialog;
import com.solnonia.drivertraq.dialogs.SwitchDriverDialog;
import com.solnonia.drivertraq.dialogs.SwitchDriverListener;
import com.solnonia.drivertraq.switchtruck.AssetArrayAdapter;
import com.solnonia.hoslib.model.IAsset;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IUser;
import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.report.EldFileWriter;
import com.solnonia.hoslib.report.ReportBuilder;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResStyles;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.UserDao;
import com.solnonia.vtlib.provider.dao.UserPreferenceDao;
import com.solnonia.vtlib.util.VtFileUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class TransferDataDialogFragment extends BaseDrivertraqDialog implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SwitchDriverListener {

    private static final String LOG_TAG = TransferDataDialogFragment.class.getSimpleName();
    /**
     * Sentinel first entry of the spinner; when it is selected, filtering keeps every record and
     * asset. Selection is tested with equals, so this relies on Asset's equality.
     */
    private static final IAsset ALL_VEHICLES = new Asset().setName("All Vehicles");
    private static final String ARG_IS_COMPLIANCE_TEST = "ARG_IS_COMPLIANCE_TEST";

    /**
     * Local broadcast action that carries a result extra; UsbFileCopyTask sends it too.
     */
    static final String TRANSFER_DATA_RESPONSE_ACTION = "ACTION_DATA_TRANSFER_RESPONSE";

    /**
     * Request codes passed to the comment dialog via setTargetFragment; they tell onActivityResult
     * which channel to use.
     */
    private static final int REQUEST_COMMENT_BLUETOOTH = 0;
    private static final int REQUEST_COMMENT_EMAIL = 1;
    private static final int REQUEST_COMMENT_USB = 2;

    /**
     * Values for the broadcast result extra. They differ from Activity.RESULT_OK, which is what
     * onActivityResult compares the comment dialog's answer with.
     */
    private static final int RESULT_OK = 1;
    static final int RESULT_CANCELED = 2;
    private static final int RESULT_COMMENT_CANCELED = 3;

    private boolean isComplianceTest;
    private AssetArrayAdapter vehicleAdapter;
    /**
     * Filled on a background thread by HosDataLoader and read on the UI thread when the spinner is
     * refreshed; insertion order is kept.
     */
    Set<IAsset> assets = new LinkedHashSet<>();
    /**
     * Set only by onItemSelected; file generation calls equals on it, so the spinner must have
     * reported a selection first.
     */
    private IAsset selectedAsset;
    private IDriverDaily dailyLog;

    private Days limitDays;

    /**
     * Report window: startDate is midnight a cycle length of days before today, and endDate is
     * when the dialog was created.
     */
    DateTime startDate;
    DateTime endDate;

    /**
     * Stays null until loading ends; onStart uses that null to decide whether to load, so a
     * retained instance doesn't reload after recreation.
     */
    List<IDriverHos> hosRecords;
    ProgressDialogFragment progressDialog;

    public static TransferDataDialogFragment newInstance(boolean isComplianceTest) {
        TransferDataDialogFragment fragment = new TransferDataDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_IS_COMPLIANCE_TEST, isComplianceTest);

        // Retaining the instance keeps the loaded records and the chosen vehicle across
        // configuration changes.
        fragment.setRetainInstance(true);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vehicleAdapter = new AssetArrayAdapter(getActivity(), LayoutIds.lesspadding_spinner_item,
                new ArrayList<IAsset>());

        endDate = DateTime.now();
        isComplianceTest = getArguments().getBoolean(ARG_IS_COMPLIANCE_TEST);
        // Today's daily log supplies the carrier data, the vehicle and trailer lists and the cycle
        // length.
        dailyLog = getHosAlgorithm().getDaily(endDate);
        limitDays = dailyLog.getDriveLimits(getHosAlgorithm().getRegion()).getCyclePeriod();
        // Example: with an 8-day cycle and now at 14:30, the window starts at midnight eight days
        // ago, covering eight full days plus today up to now.
        startDate = endDate.withTimeAtStartOfDay().minusDays(limitDays.getDays());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation a progress dialog may already be registered under this tag; reusing it
        // avoids creating a second one.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(
                "ProgressDialog");

        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance(null, "Retrieving data...");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(
                LayoutIds.dialog_transfer_data, null);
        Spinner selectVehicle = (Spinner) dialogView.findViewById(ViewIds.selectVehicleSP);
        // The adapter starts empty and is filled by refreshVehicleList once loading finishes.
        selectVehicle.setOnItemSelectedListener(this);
        selectVehicle.setAdapter(vehicleAdapter);

        dialogView.findViewById(ViewIds.bluetoothLL).setOnClickListener(this);
        dialogView.findViewById(ViewIds.usbLL).setOnClickListener(this);
        dialogView.findViewById(ViewIds.emailLL).setOnClickListener(this);
        dialogView.findViewById(ViewIds.webServiceLL).setOnClickListener(this);

        // The negative button has no listener, so tapping it just dismisses the dialog, and
        // onDismiss then finishes the activity.
        return new AlertDialog.Builder(getActivity(), ResStyles.AppBaseTheme_Dialog_HosRecap)
                .setView(dialogView)
                .setTitle(isComplianceTest ? ResourceIds.transfer_eld_output_file_compliance_test_title
                        : ResourceIds.transfer_eld_output_file_title)
                .setNegativeButton("CANCEL", null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loads only the first time; later starts of the retained instance reuse hosRecords.
        if (hosRecords == null) {
            loadData();
        }
    }

    private void loadData() {
        // The progress dialog is shown before the work is queued so that HosDataLoader can dismiss
        // it at the end.
        progressDialog.show2(getFragmentManager());
        Runnable hosDataLoader = new HosDataLoader(this);
        AsyncTask.execute(hosDataLoader);
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so a channel's dialogs aren't opened twice.
        if (ClickThrottle.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == ViewIds.bluetoothLL) {
            showCommentDialog(REQUEST_COMMENT_BLUETOOTH);
        } else if (id == ViewIds.usbLL) {
            // USB export needs host mode. If the device has it, the user re-authenticates first,
            // and onSwitchDriverConfirmed then continues to the comment dialog.
            final PackageManager packageManager = getAppContext().getPackageManager();
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                SwitchDriverDialog dialog = SwitchDriverDialog.newInstance(getAccountName(), true);
                dialog.setListener(this);
                dialog.show(getFragmentManager(), "UsbDataTransferReAuthentication");
            } else {
                Toast.makeText(getAppContext(), "USB not supported", Toast.LENGTH_LONG).show();
            }
        } else if (id == ViewIds.emailLL) {
            // Email goes only through Gmail, so Gmail must be installed and a network connected
            // before the comment is asked for.
            if (VtUtils.isGmailInstalled(getAppContext())) {

                if (VtUtils.isNetworkConnected(getAppContext())) {
                    showCommentDialog(REQUEST_COMMENT_EMAIL);
                } else {
                    MessageDialogFragment
                            .newInstance(getAppContext().getString(ResourceIds.error_connectivity_title),
                                    getAppContext().getString(ResourceIds.error_connectivity), null, null)
                            .show(getFragmentManager(), null);
                }
            } else {
                Toast.makeText(getAppContext(), "GMail not available", Toast.LENGTH_LONG).show();
            }
        } else if (id == ViewIds.webServiceLL) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only when the comment dialog returned Activity.RESULT_OK; the comment
        // comes from outputFileComment, or is empty if that extra is absent. A cancelled comment
        // skips the export without a broadcast, and the dialog is dismissed after every branch.
        switch (requestCode) {
            case REQUEST_COMMENT_BLUETOOTH: {
                if (Activity.RESULT_OK == resultCode) {
                    Bundle extras = data.getExtras();
                    String comment = extras.getString("outputFileComment", "");
                    // Bluetooth sends the plain file; only the email path asks generateOutputFile
                    // to encrypt.
                    File outputFile = generateOutputFile(comment,
                            VtFileUtils.getStorageDirectory(getAppContext()), false);
                    // A null file means writing failed, and generateOutputFile has already
                    // broadcast RESULT_CANCELED.
                    if (outputFile != null && outputFile.exists()) {
                        VtUtils.shareFileViaBluetooth(getActivity(), outputFile, "text/plain");
                        sendResult(RESULT_OK);
                    }
                }
                break;
            }

            case REQUEST_COMMENT_EMAIL: {
                if (Activity.RESULT_OK == resultCode) {
                    Bundle extras = data.getExtras();
                    String comment = extras.getString("outputFileComment", "");
                    File outputFile = generateOutputFile(comment,
                            VtFileUtils.getStorageDirectory(getAppContext()), true);
                    if (outputFile != null && outputFile.exists()) {

                        String eldRegistrationId = "<ELD Registration ID>";
                        String eldId = getAppContext().getResources().getString(ResourceIds.eld_id);
                        String subject = String
                                .format(getAppContext().getString(ResourceIds.transfer_eld_output_file_email_subject),
                                        eldRegistrationId, eldId);

                        // SEND_MULTIPLE with an EXTRA_STREAM list attaches the file. setPackage
                        // limits handling to Gmail, which matches the install check in onClick.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                                .setType("message/rfc822")
                                .putExtra(Intent.EXTRA_SUBJECT, subject)
                                .putExtra(Intent.EXTRA_TEXT, comment);

                        emailIntent.setPackage("com.google.android.gm");

                        ArrayList<Uri> files = new ArrayList<>();
                        files.add(Uri.fromFile(outputFile));

                        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                        startActivity(emailIntent);
                        sendResult(RESULT_OK);
                    }
                }
                break;
            }

            case REQUEST_COMMENT_USB: {
                if (Activity.RESULT_OK == resultCode) {
                    Bundle extras = data.getExtras();
                    String comment = extras.getString("outputFileComment", "");
                    File outputFile = generateOutputFile(comment,
                            VtFileUtils.getStorageDirectory(getAppContext()), false);
                    if (outputFile != null && outputFile.exists()) {
                        // The file is passed as an extra to UsbDataTransferActivity, which
                        // performs the copy to storage.
                        Intent usbDataTransferIntent = new Intent(getActivity(),
                                UsbDataTransferActivity.class);
                        usbDataTransferIntent.putExtra("GENERATED_FILE", outputFile);
                        startActivity(usbDataTransferIntent);
                        sendResult(RESULT_OK);
                    }
                }
                break;
            }

            // Unknown request codes are broadcast as canceled and passed on to the superclass.
            default: {
                sendResult(RESULT_CANCELED);
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Dismissing here ends the flow; onDismiss then finishes the host activity.
        dismiss();
    }

    @Override
    public void onSwitchDriverConfirmed(String username, SwitchDriverDialog caller,
                                        boolean primaryAccountChosen) {
        // The re-authentication dialog is closed before the USB comment dialog opens; the username
        // and account choice are not used.
        caller.dismiss();
        showCommentDialog(REQUEST_COMMENT_USB);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedAsset = (IAsset) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the compliance-test flow reports a back press or outside touch, using the
        // comment-canceled code.
        if (isComplianceTest) {
            sendResult(RESULT_COMMENT_CANCELED);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Every dismissal, whether by export, cancel or the button, finishes the host activity;
        // getActivity is null once the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed when its
        // view is destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Gathers the user ids for the report in this order: getUserId() first; then, for records on
     * assetId, co-drivers and edit requesters; then the active account's user. The set drops
     * repeats and keeps that order, and a null assetId adds no record-based ids.
     */
    private Set<Long> collectUserIds(List<IDriverHos> hoslist, Long assetId) {
        Set<Long> userIds = new LinkedHashSet<>();

        userIds.add(getUserId());

        // Walks from the last record to the first, so ids are added in reverse list order.
        for (int i = hoslist.size() - 1; i >= 0; i--) {
            IDriverHos hos = hoslist.get(i);

            if (assetId != null && assetId.equals(hos.getAssetId())) {
                if (hos.getCoDriverUserIds() != null) {
                    userIds.addAll(hos.getCoDriverUserIds());
                }

                // Records that originate from an edit request also add the id from
                // getChangeRequestedBy.
                if (hos.getRecordOrigin() == RecordOrigin.EditRequest) {
                    userIds.add(hos.getChangeRequestedBy());
                }
            }
        }

        IVtAccount vtAccount = getApp().getActiveAccount();

        if (vtAccount != null) {
            userIds.add(vtAccount.getUserPrefs().getUserId());
        }

        return userIds;
    }

    /**
     * Called on the loader's background thread. Maps each record's asset id to a stored asset,
     * skipping records with no id or no matching asset. Walking backwards and using a
     * LinkedHashSet gives one of each equal asset in reverse record order: records on assets 5, 7,
     * 5 give [5, 7].
     */
    Set<IAsset> collectAssets(List<IDriverHos> hosList) {
        Set<IAsset> assets = new LinkedHashSet<>();

        AssetProvider assetProvider = new AssetProvider(getAppContext());

        for (int i = hosList.size() - 1; i >= 0; i--) {
            IDriverHos hos = hosList.get(i);
            Long assetId = hos.getAssetId();

            if (assetId == null) {
                continue;
            }

            IAsset asset = (IAsset) assetProvider.findById(assetId);

            if (asset == null) {
                continue;
            }

            assets.add(asset);
        }

        return assets;
    }

    /**
     * Builds the ELD report for the selected vehicle from the filtered records, the daily log and
     * the user preferences, and writes it into dir. Returns the file, or null after broadcasting
     * RESULT_CANCELED if opening the stream, setting up the cipher or writing fails.
     */
    private File generateOutputFile(String comment, File dir, boolean isEncrypted) {
        List<IDriverHos> filteredHosList = filterHosRecords();
        Set<IAsset> assets = getSelectedAssets();
        Set<String> vins = collectVins(filteredHosList);

        StringBuilder builder = new StringBuilder();

        // For all vehicles the names come from the daily log's vehicle list; otherwise the only
        // entry is the selected asset's name.
        if (selectedAsset.equals(ALL_VEHICLES)) {
            builder.append(TextUtils.join(", ", dailyLog.getListOfVehiclesUsed()));
        } else {

            for (IAsset asset : assets) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }

                builder.append(asset.getName());
            }
        }

        // Values are passed as follows: vehicle names to setCity, joined VINs to setState, the
        // export comment to setDriverName, and the cycle length in days, such as "8", to
        // setDriverId.
        ReportBuilder fileContent = new ReportBuilder()
                .setCompanyName(dailyLog.getCarrier())
                .setAddress(dailyLog.getCarrierUsDotNumber())
                .setCity(builder.toString())
                .setState(TextUtils.join(", ", vins))
                .setStartDate(endDate)
                .setZipCode(getUserPrefs().getDriverFirstName())
                .setDriverHosList(filteredHosList)
                .setPhone(getUserPrefs().getDriverLastName())
                .setFax(getUserPrefs().getCdlIssuingState())
                .setEmail(getUserPrefs().getCdlNumber())
                .setWebsite(getUserPrefs().getUsername())
                .setFormId(getAppContext().getResources().getString(ResourceIds.eld_id))
                .setAssets(assets)
                .setExempt(getUserPrefs().isExemptDriver())
                .setDriverName(comment)
                .setDriverId(String.valueOf(limitDays.getDays()))
                .setNotes(dailyLog.getShippingDocsManifest())
                .setStartTime(getUserPrefs().getStartTimeOfDay())
                .setTimeZone(getUserPrefs().getHomeTerminalTimeZone())
                .setEldIds(new ArrayList<>(dailyLog.getListOfTrailersUsed()))
                .setDriverHistory(getDriverHistories(assets))
                .setUsers(collectUsers(filteredHosList));

        EldFileWriter fileWriter = new EldFileWriter(fileContent);
        fileWriter.setDeviceId(getString(ResourceIds.eld_shared_key));

        String extension = ".txt";

        // Encrypted files get a suffix made of the end date as MMddyy, the username and .aes;
        // other files get .txt.
        if (isEncrypted) {
            extension = "." + endDate.toString("MMddyy") + "." + getUserPrefs().getUsername()
                    + ".aes";
        }

        File file = new File(dir, fileWriter.getFileName() + extension);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            OutputStream outputStream;

            if (isEncrypted) {
                Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("FMCSA_PUBLIC_KEY".getBytes(),
                        "AES"));
                outputStream = new CipherOutputStream(fos, cipher);
            } else {
                outputStream = fos;
            }

            fileWriter.write(outputStream);
        } catch (IOException | NoSuchPaddingException | NoSuchAlgorithmException |
                InvalidKeyException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
            e.printStackTrace();
            // The failure is broadcast here, so callers only need to check for null.
            sendResult(RESULT_CANCELED);

            file = null;
        }

        return file;
    }

    /**
     * For all vehicles this returns hosRecords itself, not a copy. Otherwise it builds a new list
     * holding only records whose asset id matches the selected asset's, skipping records with no
     * asset.
     */
    private List<IDriverHos> filterHosRecords() {
        List<IDriverHos> filteredHosList;

        if (selectedAsset.equals(ALL_VEHICLES)) {
            filteredHosList = hosRecords;
        } else {
            filteredHosList = new ArrayList<>();

            for (IDriverHos hos : hosRecords) {
                if (hos.getAssetId() != null && hos.getAssetId() == selectedAsset.getId()) {
                    filteredHosList.add(hos);
                }
            }
        }

        return filteredHosList;
    }

    /**
     * For all vehicles this returns the loaded assets set itself; otherwise a one-element set
     * holding the selection.
     */
    private Set<IAsset> getSelectedAssets() {
        Set<IAsset> assets;

        if (selectedAsset.equals(ALL_VEHICLES)) {
            assets = this.assets;
        } else {
            assets = new LinkedHashSet<>();
            assets.add(selectedAsset);
        }

        return assets;
    }

    /**
     * Looks up driver history for the active account's user over the report window and the given
     * assets, passing the ids in set order. Without an active account the result is an empty list.
     */
    private List<IDriverHistory> getDriverHistories(Set<IAsset> assets) {
        List<IDriverHistory> driverHistories = new ArrayList<>();
        IVtAccount vtAccount = getApp().getActiveAccount();

        if (vtAccount != null) {
            long userId = vtAccount.getUserPrefs().getUserId();

            DriverHistoryProvider driverHistoryProvider = new DriverHistoryProvider(getAppContext());
            Long[] assetIds = new Long[assets.size()];

            int i = 0;
            for (IAsset asset : assets) {
                assetIds[i] = asset.getId();
                i++;
            }

            driverHistories = driverHistoryProvider
                    .findByAssetsInRange(userId, assetIds, startDate, endDate);
        }

        return driverHistories;
    }

    /**
     * Resolves the ids from collectUserIds to stored users and skips ids with no match. First and
     * last names are overridden from the driver-name preferences when those have a value. For all
     * vehicles, the asset used to find co-drivers is the vehicle saved in app preferences.
     */
    private Set<IUser> collectUsers(List<IDriverHos> hosList) {
        Set<IUser> users = new LinkedHashSet<>();
        UserDao userDao = new UserDao(getAppContext());
        UserPreferenceDao userPreferenceDao = new UserPreferenceDao(getAppContext());
        Long assetId = selectedAsset.equals(ALL_VEHICLES) ? AppPreferences.getVehicleAssetId(
                getAppContext()) : Long.valueOf(selectedAsset.getId());

        Set<Long> userIds = collectUserIds(hosList, assetId);

        for (Long userId : userIds) {
            IUser user = (IUser) userDao.findByServerId(userId);

            if (user == null) {
                continue;
            }

            IUserPreference firstNameUserPreference = userPreferenceDao.getPreference(userId,
                    getString(ResourceIds.key_prefs_driver_first_name));

            IUserPreference lastNameUserPreference = userPreferenceDao.getPreference(userId,
                    getString(ResourceIds.key_prefs_driver_last_name));

            if (firstNameUserPreference != null && firstNameUserPreference.getStringVal() != null) {
                user.setFirstName(firstNameUserPreference.getStringVal());
            }

            if (lastNameUserPreference != null && lastNameUserPreference.getStringVal() != null) {
                user.setLastName(lastNameUserPreference.getStringVal());
            }

            users.add(user);
        }

        return users;
    }

    /**
     * Collects distinct non-empty VINs in record order. With all vehicles selected, records before
     * the start of the daily log's date are skipped, so only that day's VINs are listed; a single
     * vehicle keeps VINs from the whole window.
     */
    private Set<String> collectVins(List<IDriverHos> hosList) {
        Set<String> vins = new LinkedHashSet<>();

        for (IDriverHistory history : hosList) {
            if (selectedAsset.equals(ALL_VEHICLES)
                    && history.getEventTime().isBefore(dailyLog.getDate().toDateTimeAtStartOfDay())) {
                continue;
            }

            if (!TextUtils.isEmpty(history.getVin())) {
                vins.add(history.getVin());
            }
        }

        return vins;
    }

    /**
     * Rebuilds the spinner from assets, with the all-vehicles entry first unless exactly one asset
     * was found. Example: three assets give four entries, one asset gives just that asset, and
     * none gives only all-vehicles. Must run on the UI thread.
     */
    final void refreshVehicleList() {
        List<IAsset> assets = new ArrayList<>();

        if (this.assets.size() != 1) {
            assets.add(ALL_VEHICLES);
        }

        assets.addAll(this.assets);

        vehicleAdapter.resetAllAssets();
        vehicleAdapter.addAll(assets);
        vehicleAdapter.notifyDataSetChanged();
    }

    /**
     * Targeting this fragment with the request code makes the comment dialog's answer arrive in
     * onActivityResult.
     */
    private void showCommentDialog(int targetRequestCode) {
        OutputFileCommentDialog commentDialog = OutputFileCommentDialog.newInstance();
        commentDialog.setTargetFragment(this, targetRequestCode);
        commentDialog.show(getFragmentManager(), "CommentOutputFileDialog");
    }

    /**
     * Results go only to local broadcast receivers, under TRANSFER_DATA_RESPONSE_ACTION with the
     * code in the result extra.
     */
    private void sendResult(int resultCode) {
        Intent intent = new Intent(TRANSFER_DATA_RESPONSE_ACTION);
        intent.putExtra("result", resultCode);
        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
    }
}

/*
 * Certifies one driver's daily log for editDate through a chain of dialogs and activity results.
 * certify() checks connectivity and the previous log, then either shows the certify agreement or
 * first asks the driver to go off duty. Each dialog targets this fragment with its own request
 * code, so onActivityResult routes each answer to the next step. An accepted agreement leads, once
 * a signature is on hand, to PDF generation in a helper fragment. Its callback, onPdfGenerated,
 * stamps and saves the daily, then offers to email it.
 */
package com.solnonia.drivertraq.codec;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solnonia.drivertraq.dialogs.OffDutyConfirmDialog;
import com.solnonia.hoslib.calc.DutyTotals;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.event.OffDutyEvent;
import com.solnonia.vtlib.form.certifiedlog.CertifiedLogFragment;
import com.solnonia.vtlib.form.certifiedlog.PdfGenerationListener;
import com.solnonia.vtlib.signature.SignatureActivity;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.util.VtUtils;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The certify log ui fragment.
 */
public class CertifyLogFragment extends AccountFragment implements PdfGenerationListener {
    /**
     * Key for the date in both the creation arguments and the saved instance state.
     */
    private static final String EDIT_DATE_ARG = "editDate";

    /**
     * Request codes given to dialogs and to the signature activity; onActivityResult switches on
     * them, so each must stay distinct.
     */
    private static final int CERTIFY_DIALOG_REQUEST_CODE = 1;
    private static final int DRIVE_EVENT_DIALOG_REQUEST_CODE = 2;
    private static final int OFF_DUTY_CONFIRM_REQUEST_CODE = 3;
    private static final int POST_CERT_DIALOG_REQUEST_CODE = 4;
    private static final int REQ_SIGNATURE = 5;

    /**
     * Fragment added without a view under the tag used in onAttach; it builds the PDF and calls
     * back onPdfGenerated.
     */
    private CertifiedLogFragment pdfFragment;
    /**
     * Day being certified. It is read from saved state in onCreate, otherwise from the arguments
     * in onActivityCreated, and setEditDate may replace it.
     */
    private LocalDate editDate;
    private SyncRequester syncClient;

    /**
     * Stores the date in the arguments so it survives recreation; onActivityCreated reads it only
     * when no saved or set date is present.
     */
    public static CertifyLogFragment newInstance(LocalDate editDate) {
        CertifyLogFragment f = new CertifyLogFragment();
        Bundle b = new Bundle();
        b.putSerializable(EDIT_DATE_ARG, editDate);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keeps this instance, and so editDate and syncClient, across activity recreation, while
        // onAttach still runs on each attach.
        setRetainInstance(true);

        FragmentManager fm = getFragmentManager();
        pdfFragment = (CertifiedLogFragment) fm.findFragmentByTag("pdfDriverTraqFragment");

        // Reuses the tagged PDF fragment, and adds one only when none exists.
        if (pdfFragment == null) {
            pdfFragment = CertifiedLogFragment.newInstance();
            fm.beginTransaction().add(pdfFragment, "pdfDriverTraqFragment").commit();
        }
        // Set again on every attach so that a reused PDF fragment reports to this instance.
        pdfFragment.setListener(this);

        // Created only once, so a retained instance does not fetch it again.
        if (syncClient == null) {
            syncClient = SyncRequester.getInstance(getAppContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the arguments, because onActivityCreated only fills
        // editDate when it is still null.
        if (savedInstanceState != null && savedInstanceState.containsKey(EDIT_DATE_ARG))
            editDate = (LocalDate) savedInstanceState.getSerializable(EDIT_DATE_ARG);
    }

    public void setEditDate(LocalDate editDate) {
        this.editDate = editDate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (editDate == null)
            editDate = (LocalDate) getArguments().getSerializable(EDIT_DATE_ARG);
    }

    /**
     * Entry point for the certify action; a failed connectivity or previous-log check shows its
     * message and stops there.
     */
    public void certify() {
        // Fetched up front because the final branch needs daily.isToday.
        IDriverDaily daily = getHosAlgorithm().getDaily(editDate);
        if (!VtUtils.isNetworkConnected(getAppContext())) {
            MessageDialogFragment frag = MessageDialogFragment.newInstance(getString(ResourceIds.error_connectivity_title),getString(ResourceIds.error_connectivity), null, null);
            frag.show(getFragmentManager(),getTag());
        }else if(!DriverDailyUtils.hasNoRestBreakViolation(getAccount(),editDate)) {
            MessageDialogFragment.newInstance("Cannot certify log", "You must certify first the previous log. \n(Logs with events are required)", "OK", null).show(getActivity().getFragmentManager(), null);
        } else {
            IDriverHistory lastHistory = findLastDrivingHistory();
            // Having no driving-type record counts as OffDuty, so a driver with no history can
            // certify today.
            EventType lastEventType = lastHistory == null ? EventType.OffDuty : lastHistory.getEventType();

            // && binds tighter than ||, so a day other than today can always be certified. Today
            // needs the last driving-type record to be OffDuty and not a 30-minute break still running.
            boolean canCertify = lastEventType == EventType.OffDuty && !(lastHistory != null && HosHistory.isBreakTime(lastHistory)) || !daily.isToday(getHosAlgorithm());

            if (canCertify) {
                showCertifyDialog();
            } else {
                // Otherwise the driver must confirm going off duty, and the answer returns under
                // OFF_DUTY_CONFIRM_REQUEST_CODE.
                DialogFragment offDutyFrag = OffDutyConfirmDialog.newInstance();
                offDutyFrag.setTargetFragment(this, OFF_DUTY_CONFIRM_REQUEST_CODE);
                offDutyFrag.show(getActivity().getFragmentManager(), "ConfirmOffDuty");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written so that a recreated fragment can restore the date in onCreate.
        outState.putSerializable(EDIT_DATE_ARG, editDate);
    }

    private void generatePdf() {
        pdfFragment.generatePdf(editDate);
    }

    @Override
    public void onPdfGenerated(int resultCode, String token, LocalDate pdfCertDate) {
        if (resultCode == Activity.RESULT_OK) {
            IDriverDaily daily = getHosAlgorithm().getDaily(pdfCertDate);

            // The totals cover the log day from its start to one millisecond before the next day's
            // start, so a start of 00:00:00.000 gives an end of 23:59:59.999 the same day.
            DateTime startOfDay = HosCalculator.getStartOfDay(daily);
            DateTime endOfDay = startOfDay.plusDays(1).minus(1);
            // Totals come from the full HOS list, bounded by the two times above.
            DutyTotals dutyTotals = new DutyTotals(getHosAlgorithm().getHosList(), startOfDay, endOfDay);

            DateTime certTime = DateTime.now();
            // All fields are set before the single save below, so the stored record holds the
            // certified flag, token, timestamp and totals together.
            daily.setCertified(true);
            daily.setPdfToken(token);
            daily.setCertifyTimestamp(certTime);
            daily.setTotalDrivingHours(dutyTotals.getDrivingTime());
            daily.setTotalOnDutyHours(dutyTotals.getOnDutyTime());
            daily.setTotalOffDutyHours(dutyTotals.getOffDutyTime());

            DriverDailyUtils.saveDriverDaily(getAccount(), daily);

            MessageDialogFragment certDialogFrag = MessageDialogFragment.newInstance("You have successfully certified log!", null, "OK", null);
            // Dismissing this dialog returns POST_CERT_DIALOG_REQUEST_CODE, which opens the email
            // prompt.
            certDialogFrag.setTargetFragment(this, POST_CERT_DIALOG_REQUEST_CODE);
            certDialogFrag.show(getActivity().getFragmentManager(), null);
            // see onActivityResult
        } else {
            ErrorDialogFragment.newInstance("Pdf Generation Failed").show(getActivity().getFragmentManager(), "PdfErrorDialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case CERTIFY_DIALOG_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The stored signature is base64. If it decodes to a bitmap it is reused;
                    // otherwise SignatureActivity collects one, and REQ_SIGNATURE resumes at
                    // generatePdf.
                    if (VtUtils.base64ToBitmap(getUserPreferences().getDriverSignature()) != null)
                        generatePdf();
                    else {
                        Intent i = new Intent(getActivity(), SignatureActivity.class);
                        startActivityForResult(i, REQ_SIGNATURE);
                    }
                }
                break;

            case DRIVE_EVENT_DIALOG_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the day being edited is emailed, wrapped in a one-item list.
                    List<IDriverDaily> days = new ArrayList<IDriverDaily>();
                    days.add(getHosAlgorithm().getDaily(editDate));
                    DriverDailyUtils.emailDriverDailyLogs(getUserPreferences(), days);
                }
                break;

            case OFF_DUTY_CONFIRM_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Records the off-duty status from the latest vehicle bus data, then goes
                    // straight to the certify agreement without re-running the checks in
                    // certify().
                    new OffDutyEvent(getAccount(), VbusMonitor.getLatestData()).createHistory();
                    showCertifyDialog();
                    Toast toast = Toast.makeText(getActivity(), "Status changed to Off-Duty!", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;

            // The result code is ignored here, so the email prompt appears however the success
            // dialog closes.
            case POST_CERT_DIALOG_REQUEST_CODE:
                DialogFragment driveEventDialog = ButtonDialogFragment.newInstance("Log Report", "Email the certified log now?", getResources().getString(android.R.string.ok), getResources().getString(android.R.string.no), null);
                driveEventDialog.setTargetFragment(this, DRIVE_EVENT_DIALOG_REQUEST_CODE);
                driveEventDialog.show(getActivity().getFragmentManager(), null);
                break;

            case REQ_SIGNATURE:
                if (resultCode == Activity.RESULT_OK) {
                    final Bundle results = intent.getExtras();
                    // Saved to preferences before generating, so later certifications skip the
                    // signature step.
                    String signature = results.getString("EXTRA_SIGNATURE_RESULT_KEY");
                    getUserPreferences().setDriverSignature(signature);
                    generatePdf();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast toast = Toast.makeText(getActivity(), "No Signature Found.", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
    }

    private void showCertifyDialog() {
        DialogFragment certDialogFrag = ButtonDialogFragment.newInstance("Certify Log", getCertifyText(), "Agree", "Not ready", null);

        certDialogFrag.setTargetFragment(this, CERTIFY_DIALOG_REQUEST_CODE);
        certDialogFrag.show(getActivity().getFragmentManager(), "CertifyLogDialog");
    }

    private String getCertifyText() {
        String certifyText = "I hereby certify that my data entries and my record of duty status for this 24-hour period are true and correct.";
        return certifyText;
    }

    /**
     * Scans from the end of the HOS list and returns the last active entry of a driving type, or
     * null when there is none.
     */
    private IDriverHistory findLastDrivingHistory() {
        List<IDriverHos> histories = getHosAlgorithm().getHosList();

        for (int i = histories.size() - 1; i >= 0; i--) {
            if (histories.get(i).getRecordStatus() == RecordStatus.Active && histories.get(i).getEventType().isDrivingType())
                return histories.get(i);
        }

        return null;
    }
}

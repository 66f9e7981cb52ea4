/*
 * Retained fragment that generates and emails an inspection's PDF. Callers set the inspection and
 * an optional listener, then call generatePdf. That starts a PdfGenerateTask, which reads and
 * writes this fragment's package-private fields. Because the instance survives recreation,
 * onActivityCreated reuses a progress dialog found by tag, and onResume dismisses it when
 * generation finished while the fragment was paused. Emailing attaches the stored file only if it
 * exists.
 */
package com.solnonia.vtlib.form.certifiedlog;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.File;
import java.util.ArrayList;

public class PdfGenerationFragment extends AccountFragment {
    Inspection inspection;
    ProgressDialogFragment progressDialog;
    String pdfPath;
    /**
     * Set false when a task starts and true when it ends, whether it succeeded or not.
     */
    boolean generated = false;
    private Activity activity;
    InspectionListener inspectionListener;

    public static PdfGenerationFragment newInstance() {
        PdfGenerationFragment fragment = new PdfGenerationFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the dialog fragment may already be registered under this tag, and
        // reusing it avoids creating a second dialog.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance("", "Generating PDF ...");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super is not called here; only the target fragment is cleared.
        setTargetFragment(null, -1);
    }

    public void setInspectionListener(InspectionListener il) {
    	inspectionListener = il;
    }

    public PdfGenerationFragment setInspection(Inspection inspection) {
    	this.inspection = inspection;
    	return this;
    }

    /**
     * setInspection must be called first, since the task reads the inspection field in the
     * background.
     */
    public void generatePdf() {
        PdfGenerateTask pdfTask = new PdfGenerateTask(this);
        pdfTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (generated) {
            progressDialog.dismissIfAdded();
        }
    }

    final void showErrorDialog() {
        ErrorDialogFragment errorDialog = ErrorDialogFragment.newInstance("Pdf Generation Failed. Please Try Again Later...");
        // Uses the activity saved in onAttach rather than this fragment's manager. The task can
        // end after the activity saved its state, so the dialog is added allowing state loss.
        activity.getFragmentManager().beginTransaction().add(errorDialog, "PdfErrorDialog").commitAllowingStateLoss();
    }

    /**
     * Looks in the storage directory for the file name that generation writes to, and returns an
     * empty list when the file is missing.
     */
    private ArrayList<Uri> getPdfUris(Inspection inspection) {
        ArrayList<Uri> lstUri = new ArrayList<Uri>();
        String fileName = VtFileUtils.inspectionFileName(getAccount(), inspection);
        File pdfFile = new File(VtFileUtils.getStorageDirectory(getAppContext()), fileName);
        if (pdfFile.exists()) {
            lstUri.add(Uri.fromFile(pdfFile));
        }

        return lstUri;
    }

    public boolean hasPdfAttachment(Inspection inspection) {
        return getPdfUris(inspection).size() > 0;
    }

    public void emailInspection(Inspection inspection) {
        ArrayList<Uri> lstUri = getPdfUris(inspection);
        String toCsv = getUserPreferences().getPdfReceiverEmail();
        // Recipients are split on commas without trimming, so a value with two comma-separated
        // entries yields two recipients, with any spaces kept.
        String[] pdfRecipients = toCsv.split(",");
        String ccRecipient = getAccountName();
        String sub = getAppContext().getResources().getString(ResourceIds.insp_email_subject);

        PdfUtils.sendEmail(getAppContext(), pdfRecipients, ccRecipient, sub, lstUri);
    }
}

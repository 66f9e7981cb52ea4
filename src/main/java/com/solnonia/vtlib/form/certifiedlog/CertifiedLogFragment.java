/*
 * Generates a certified-log PDF for one day from a retained fragment. generatePdf starts a
 * PdfGenerationTask, which shows progressDialog and builds the report on a worker thread using
 * this fragment's account, HOS algorithm and buildChartImage. When it finishes, it dismisses the
 * dialog and either passes the PDF text to listener or shows an error dialog. The task reads and
 * writes the package-private fields directly, so those fields are the state the two classes share.
 */
package com.solnonia.vtlib.form.certifiedlog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solnonia.drivertraq.grid.GridView;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.util.AccountFragment;


import org.joda.time.LocalDate;

/**
 * Generates a certified log PDF for a given day and passes the result to a {@link PdfGenerationListener}.
 */
public class CertifiedLogFragment extends AccountFragment {
    /**
     * Saved in onAttach; showPdfError adds its dialog through this activity's fragment manager.
     */
    private Activity activity;
    ProgressDialogFragment progressDialog;
    /**
     * Cleared when a task starts and set when that task delivers a result; onResume reads it.
     */
    boolean generating = false;
    /**
     * While this is null, successful results are dropped; failures still show the error dialog.
     */
    PdfGenerationListener listener = null;

    public CertifiedLogFragment() {
    }

    public static CertifiedLogFragment newInstance() {
        CertifiedLogFragment fragment = new CertifiedLogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reuses a dialog already registered under this tag and creates one only when none exists.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance("", "Generating Certified Log PDF ...");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Keeps this instance across configuration changes, so the fragment a running task holds
        // stays the one in use.
        setRetainInstance(true);
    }

    public void setListener(PdfGenerationListener listener) {
        this.listener = listener;
    }

    public void generatePdf(LocalDate date) {
        new PdfGenerationTask(this).execute(date);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Once a result has been delivered, resuming dismisses the progress dialog if it is still
        // added.
        if (generating) {
            progressDialog.dismissIfAdded();
        }
    }

    final void showPdfError() {
        ErrorDialogFragment dialog = ErrorDialogFragment.newInstance("Pdf Generation Failed. Please Try Again Later...");
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state.
        activity.getFragmentManager().beginTransaction().add(dialog, "PdfErrorDialog").commitAllowingStateLoss();
    }

    /**
     * Renders the day's grid off-screen and returns it as Base64 text.
     */
    String buildChartImage(final IDriverDaily driverDaily) {
        final int width = 1000;
        final int height = 300;

        LinearLayout container = new LinearLayout(getAppContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(getAppContext());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        grid.setDriverDaily(driverDaily).setOneDayRange().setScaleToDensity(false).invalidate();

        container.addView(grid);
        container.setDrawingCacheEnabled(true);
        // Measure and layout must run before capture: the container is never attached to a window,
        // so without them it has no size to draw.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
        container.buildDrawingCache(true);

        Bitmap chartBitmap = PdfUtils.captureView(container);
        return PdfUtils.encodeBitmapBase64(chartBitmap, false);
    }
}

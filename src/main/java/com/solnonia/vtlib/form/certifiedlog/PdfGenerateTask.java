/*
 * Generates the fragment's single inspection as a PDF off the main thread: it serializes the
 * inspection to XML, posts it to the PDF service and saves the response under the fragment's
 * pdfPath. On the main thread it shows the fragment's progress dialog before the work and
 * dismisses it afterwards, setting the generated flag.
 */
package com.solnonia.vtlib.form.certifiedlog;

import android.os.AsyncTask;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PdfGenerateTask extends AsyncTask<Void, Integer, Integer> {
    final PdfGenerationFragment frag;

    PdfGenerateTask(PdfGenerationFragment pdfGenFragment) {
        this.frag = pdfGenFragment;
    }

	protected void onPreExecute() {
        frag.generated = false;
        frag.progressDialog.show2(frag.getFragmentManager());
	}

	protected Integer doInBackground(Void... params) {
        return generatePdfFile(params);
	}

	protected void onPostExecute(Integer result) {
	    handleResult(result);
	}

    public Integer generatePdfFile(Void... params) {
        // The daily is looked up at the inspection's begin time and supplies the driver and
        // carrier fields.
        IDriverDaily startDaily = frag.getHosAlgorithm().getDaily(frag.inspection.getBeginTime());

        List<Inspection> inspections = new ArrayList<Inspection>();
        inspections.add(frag.inspection);

        InspectionXmlSerializer inspSerializer = new InspectionXmlSerializer(frag.getAccount(), inspections, startDaily);
        String xml = inspSerializer.serialize();

        frag.pdfPath = VtFileUtils.inspectionFileName(frag.getAccount(), frag.inspection);

        int result;
        try {
            result = PdfUtils.downloadPdf(frag.getAppContext(), xml, frag.pdfPath);
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException maps to 0, which handleResult treats as failure.
            result = 0;
        }

        return result;
    }

    protected void handleResult(Integer result) {
        // -1 is Activity.RESULT_OK, which downloadPdf returns on success.
        if (result == -1) {
            if (frag.inspectionListener != null)
                frag.inspectionListener.onInspectionReady(frag.inspection);
        } else {
            frag.showErrorDialog();
        }

        frag.generated = true;
        frag.progressDialog.dismissIfAdded();
    }
}

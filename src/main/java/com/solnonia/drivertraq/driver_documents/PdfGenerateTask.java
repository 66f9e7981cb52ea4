/*
 * Builds an XML report for one document on a background thread and passes it to
 * PdfUtils.downloadPdf. The result goes back to the main thread, where onReportGenerated updates
 * the fragment's shared count. The task that brings the count to zero emails the files found by
 * getDocumentUris to the configured receivers. Any failure instead cancels the running tasks and
 * shows an error dialog. The task depends on the fragment for the context, account, preferences
 * and that shared state.
 */
package com.solnonia.drivertraq.driver_documents;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Xml;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.form.certifiedlog.PdfUtils;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.model.parser.XmlParserUtils;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

class PdfGenerateTask extends AsyncTask<DriverDailyDocument, Integer, Integer> {

    final DriverDocumentsFragment fragment;
    /**
     * A null namespace writes every tag without a namespace.
     */
    private String namespace = null;
    private String encoding = "UTF-8";
    private String fileName;

    PdfGenerateTask(DriverDocumentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Integer doInBackground(DriverDailyDocument... doc) {
        return generatePdf(doc);
    }

    @Override
    protected void onPostExecute(Integer pdfId) {
        onReportGenerated(pdfId);
    }

    protected Integer generatePdf(DriverDailyDocument... doc) {
        DriverDailyDocument driverDailyDocument = doc[0];
        IDriverDaily ddriverDaily = (IDriverDaily) new DriverDailyDao(fragment.getAppContext()).findById(driverDailyDocument.getDriverDailyId());
        Media media = driverDailyDocument.getMedia().get(0);
        // The EXIF rotation is applied to the decoded bitmap before encoding, so the image in the
        // PDF is upright.
        int rotation = MediaUtils.getExifRotation(media);
        File file = new File(media.getAbsolutePath());
        int pdfId = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer serializer = Xml.newSerializer();

        try {
            serializer.setOutput(bos, encoding);
            serializer.startDocument(encoding, false);
            serializer.startTag(namespace, "reports");

            XmlParserUtils.printTag(serializer, "copyright", PdfUtils.getAboutSummary(fragment.getAppContext()), namespace);
            XmlParserUtils.printTag(serializer, "accountToken", AppPreferences.getAccountToken(fragment.getAppContext()), namespace);
            XmlParserUtils.printTag(serializer, "logo",
                    PdfUtils.encodeBitmapBase64(BitmapFactory.decodeResource(fragment.getAppContext().getResources(), DrawableIds.ic_logo_large),
                            false), namespace);

            serializer.startTag(namespace, "dailyDocuments");
            serializer.startTag(namespace, "dailyDocument");
            XmlParserUtils.printTag(serializer, "documentId", driverDailyDocument.getServerId(), namespace);
            XmlParserUtils.printTag(serializer, "driverEmail", ddriverDaily.getDriverEmail(), namespace);
            XmlParserUtils.printTag(serializer, "date", ddriverDaily.getDate().toString("MMM dd, yyyy"), namespace);
            XmlParserUtils.printTag(serializer, "driverName", ddriverDaily.getDriverName(), namespace);
            XmlParserUtils.printTag(serializer, "documentType", driverDailyDocument.getDocumentType(), namespace);
            XmlParserUtils.printTag(serializer, "referenceNumber", driverDailyDocument.getReferenceNumber(), namespace);
            // A null note is written as an empty string.
            XmlParserUtils.printTag(serializer, "note", (driverDailyDocument.getNote() == null ? "" : driverDailyDocument.getNote()), namespace);

            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            XmlParserUtils.printTag(serializer, "documentImage", PdfUtils.encodeBitmapBase64(MediaUtils.rotateBitmap(bitmap, rotation), false), namespace);

            serializer.endTag(namespace, "dailyDocument");
            serializer.endTag(namespace, "dailyDocuments");
            serializer.endTag(namespace, "reports");
            serializer.endDocument();
            serializer.flush();

            // This is the same file name getDocumentUris looks for when it attaches files to the
            // email.
            fileName = VtFileUtils.dotDocumentFileName(fragment.getAccount(), driverDailyDocument);
            pdfId = PdfUtils.downloadPdf(fragment.getAppContext(), bos.toString(encoding), fileName);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return pdfId;
    }

    protected void onReportGenerated(Integer pdfId) {
        // -1 means the PDF was generated; anything else is a failure
        if (pdfId == -1) {
            // Successes count down the fragment's shared counter. The task whose success brings it
            // to zero or below sends a single email for the whole selection.
            fragment.selectedCount--;
            if (fragment.selectedCount <= 0) {
                fragment.cancelPdfTasks();
                // The receiver preference holds comma-separated addresses, for example "a@x,b@y",
                // which gives two recipients.
                String[] paths = fragment.getUserPreferences().getPdfReceiverEmail().split(",");
                PdfUtils.sendEmail(fragment.getAppContext(), paths, fragment.getAccountName(),
                        fragment.getAppContext().getResources().getString(ResourceIds.dd_email_subject), fragment.getDocumentUris());
            }
        } else {
            // A single failure stops the other running tasks and dismisses the progress dialog
            // before the error is shown.
            fragment.cancelPdfTasks();
            fragment.showPdfError();
        }
    }
}

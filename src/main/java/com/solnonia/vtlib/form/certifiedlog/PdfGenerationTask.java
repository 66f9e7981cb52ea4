/*
 * Builds one day's certified-log PDF on a worker thread. buildPdf collects the day's status
 * events, adds a zero-length certify row when the day is today, and loads the inspections and the
 * chart image. It serializes them with PdfXmlWriter and sends the XML to PdfUtils.fetchPdf. The
 * UI-thread callbacks show the fragment's progress dialog first, then hand the PDF text, or null
 * on failure, to deliverResult.
 */
package com.solnonia.vtlib.form.certifiedlog;

import android.os.AsyncTask;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.vtlib.event.CertifyEvent;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.model.impl.DriverHos;
import com.solnonia.vtlib.util.HosHistory;
import com.solnonia.vtlib.util.InspectionHelper;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Create the xml for the pdf from the xml writer.
 */
class PdfGenerationTask extends AsyncTask<LocalDate, Void, String> {
    final CertifiedLogFragment fragment;
    /**
     * Starts as today according to the HOS algorithm; buildPdf replaces it with the requested day,
     * which is what the listener receives.
     */
    private LocalDate date;

    PdfGenerationTask(CertifiedLogFragment fragment) {
        this.fragment = fragment;
        date = fragment.getHosAlgorithm().toLocalDate(DateTime.now());
    }

    @Override
    protected String doInBackground(LocalDate... dates) {
        return buildPdf(dates);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        fragment.generating = false;
        fragment.progressDialog.show2(fragment.getFragmentManager());
    }

    protected String buildPdf(LocalDate... dates) {
        // Only the first date is read.
        date = dates[0];

        IDriverDaily daily = fragment.getHosAlgorithm().getDaily(date);
        DateTime day = HosCalculator.getStartOfDay(daily);
        DateTime nextDay = day.plusDays(1);
        List<IDriverHos> hosList = HosHistory.getEventsInInterval(fragment.getHosAlgorithm().getHosList(), day, nextDay);

        IDriverHistory cert = new CertifyEvent(fragment.getAccount(), VbusMonitor.getLatestData(), date).createHistory();

        // For today, the certification itself is appended as a status row whose end equals its
        // start, so PdfXmlWriter prints it with an empty duration.
        if (daily.isToday(fragment.getHosAlgorithm())) {
            IDriverHos certifyStatus = new DriverHos(cert);
            certifyStatus.setEndTimestamp(certifyStatus.getEventTime());
            hosList.add(certifyStatus);
        }

        List<Inspection> inspections = InspectionHelper.loadInspections(fragment.getUserPreferences(), daily);

        List<DailyLogData> dailyLogs = new ArrayList<>();
        DailyLogData driverDailyInfo = new DailyLogData(daily, hosList, fragment.buildChartImage(daily));
        dailyLogs.add(driverDailyInfo);


        String xmlString = new PdfXmlWriter(fragment.getAccount()).setDailyLogs(dailyLogs).setInspections(new InspectionXmlSerializer(fragment.getAccount(), inspections, daily)).toXml();

        String pdfData = null;
        try {
            // An IOException is printed and leaves pdfData null, which deliverResult turns into
            // the error dialog.
            pdfData = PdfUtils.fetchPdf(fragment.getAppContext(), xmlString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pdfData;
    }

    protected void deliverResult(String result) {
        fragment.generating = true;
        fragment.progressDialog.dismissIfAdded();

        if (result == null) {
            fragment.showPdfError();
        } else {
            if (fragment.listener != null) {
                // Result code -1 is the value of Activity.RESULT_OK and is the only code sent.
                fragment.listener.onPdfGenerated(-1, result, date);
            }
        }
    }
}

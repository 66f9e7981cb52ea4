/*
 * Callback through which the fragment delivers the PDF text, a result code and the day the PDF
 * covers.
 */
package com.solnonia.vtlib.form.certifiedlog;

import org.joda.time.LocalDate;

public interface PdfGenerationListener {
    void onPdfGenerated(int resultCode, String result, LocalDate date);
}

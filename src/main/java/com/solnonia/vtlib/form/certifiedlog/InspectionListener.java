/*
 * Callback invoked with the inspection once its PDF download succeeds.
 */
package com.solnonia.vtlib.form.certifiedlog;

import com.solnonia.vtlib.form.model.Inspection;

public interface InspectionListener {
    public void onInspectionReady(Inspection inspection);
}

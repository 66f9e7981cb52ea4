/*
 * Loads the fragment's hours-of-service records for its date range off the main thread and derives
 * the vehicles they mention. It then posts the spinner refresh to the UI thread and hides the
 * progress dialog.
 */
package com.solnonia.drivertraq.elddatatransfer;

import com.solnonia.vtlib.util.HosHistory;

import java.util.ArrayList;

class HosDataLoader implements Runnable {
    final TransferDataDialogFragment fragment;

    HosDataLoader(TransferDataDialogFragment transferDataDialogFragment) {
        this.fragment = transferDataDialogFragment;
    }

    @Override
    public void run() {
        fragment.hosRecords = new ArrayList<>(HosHistory
                .getEventsInInterval(fragment.getHosAlgorithm().getHosList(),
                        fragment.startDate,
                        fragment.endDate));
        fragment.assets = fragment.collectAssets(fragment.hosRecords);

        // Adapter changes must happen on the UI thread, so the refresh is posted there.
        fragment.getActivity().runOnUiThread(new RefreshListRunnable(this));

        fragment.progressDialog.dismissIfAdded();
    }
}

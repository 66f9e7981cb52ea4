/*
 * Scan button: after debouncing, it asks the hosting activity, through the fragment's listener set
 * in onAttach, to start QR scanning.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.view.View;

import com.solnonia.drivertraq.codec.DebouncedClickListener;

class ScanClickListener extends DebouncedClickListener {

    final ConfigurationTypeFragment fragment;

    ScanClickListener(ConfigurationTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onDebouncedClick(View v) {
        fragment.listener.onScanRequested();
    }
}

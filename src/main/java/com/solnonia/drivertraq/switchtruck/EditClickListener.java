/*
 * Forwards an edit tap on one row to the adapter's listener with that row's asset, dropping taps
 * that ClickThrottle flags as double clicks.
 */
package com.solnonia.drivertraq.switchtruck;

import android.view.View;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.vtlib.model.impl.Asset;

class EditClickListener implements View.OnClickListener {

    final AssetCursorAdapter adapter;
    final Asset asset;

    EditClickListener(AssetCursorAdapter adapter, Asset asset) {
        this.adapter = adapter;
        this.asset = asset;
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isDoubleClick()) {
            adapter.listener.onEdit(asset);
        }
    }
}

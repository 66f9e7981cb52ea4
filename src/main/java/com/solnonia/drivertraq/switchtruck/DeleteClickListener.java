/*
 * Forwards a delete tap on one row to the adapter's listener with the asset bound to that row,
 * ignoring taps that ClickThrottle reports as double clicks.
 */
package com.solnonia.drivertraq.switchtruck;

import android.view.View;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.vtlib.model.impl.Asset;

class DeleteClickListener implements View.OnClickListener {

    final AssetCursorAdapter adapter;
    final Asset asset;

    DeleteClickListener(AssetCursorAdapter adapter, Asset asset) {
        this.adapter = adapter;
        this.asset = asset;
    }

    @Override
    public void onClick(View v) {
        if (!ClickThrottle.isDoubleClick()) {
            adapter.listener.onDelete(asset);
        }
    }

}

/*
 * Callback for edit and delete requests raised on one asset.
 */
package com.solnonia.drivertraq.switchtruck;

import com.solnonia.vtlib.model.impl.Asset;

public interface AssetActionListener {
    void onEdit(Asset asset);

    void onDelete(Asset asset);
}

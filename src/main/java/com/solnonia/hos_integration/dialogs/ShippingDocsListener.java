/*
 * Callback a host activity implements to receive entered shipping documents.
 */
package com.solnonia.hos_integration.dialogs;

import android.content.Intent;

public interface ShippingDocsListener {
    public void onShippingDocsEntered(Intent result);
}

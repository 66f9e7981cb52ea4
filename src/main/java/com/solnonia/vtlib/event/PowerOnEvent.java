/*
 * Automatic power-on event (PowerOnRP under personal conveyance) that adds the shipping manifest
 * and trailer name to the record. Before storing the record, the event may open the personal-use
 * warning dialog.
 */
package com.solnonia.vtlib.event;

import android.content.Intent;

import com.solnonia.drivertraq.dialogs.PersonalUseWarningActivityDialog;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;

public class PowerOnEvent extends AutomaticEvent {

    private static final String TAG = PowerOnEvent.class.getSimpleName();

    private AssetProvider assetProvider;

    public PowerOnEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
        assetProvider = new AssetProvider(getContext());
    }

    @Override
    public EventType getEventType() {
        return getUserPrefs().isPersonalConveyance() ? EventType.PowerOnRP : EventType.PowerOn;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        long trailerId = getUserPrefs().getTrailerAssetId();
        // A missing trailer asset is recorded as an empty trailer string.
        Asset asset = (Asset) assetProvider.findById(trailerId);
        String trailer = asset == null ? "" : asset.getName();

        return super.newBuilder(eventType)
                .shippingDocsManifestNo(getUserPrefs().getShipmentDocsManifest())
                .trailerNumbers(trailer);
    }

    @Override
    public IDriverHistory createHistory() {
        // The dialog opens only when personal conveyance is on and the flag set by PowerOffEvent
        // is true. Both values are read before the record is built.
        if (getUserPrefs().isPersonalConveyance() && AppPreferences.isPersonalUseWarningDialogShown(getAccount())) {
            Intent personalUseWarningDialog = new Intent(getContext(), PersonalUseWarningActivityDialog.class);
            // NEW_TASK lets the dialog start from the event's context, which HistoryEvent takes
            // from VtApplication rather than from an activity.
            personalUseWarningDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(personalUseWarningDialog);
        }

        return super.createHistory();
    }
}

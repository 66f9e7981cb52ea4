/*
 * Automatic power-off event (PowerOffRP under personal conveyance) that adds the shipping manifest
 * and trailer name to the record. After its own record is stored, it ends yard moves if they are
 * on. It also sets the personal-use warning flag that PowerOnEvent checks.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.AssetProvider;

public class PowerOffEvent extends AutomaticEvent {

    private static final String TAG = PowerOffEvent.class.getSimpleName();
    
    private AssetProvider assetProvider;

    public PowerOffEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
        assetProvider = new AssetProvider(getContext());
    }

    @Override
    public EventType getEventType() {
        return getUserPrefs().isPersonalConveyance() ? EventType.PowerOffRP : EventType.PowerOff;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        long trailerId = getUserPrefs().getTrailerAssetId();
        // An unknown trailer id gives no asset, and the trailer is then recorded as an empty
        // string.
        Asset asset = (Asset) assetProvider.findById(trailerId);
        String trailer = asset == null ? "" : asset.getName();

        return super.newBuilder(eventType)
                .shippingDocsManifestNo(getUserPrefs().getShipmentDocsManifest())
                .trailerNumbers(trailer);
    }

    @Override
    public IDriverHistory createHistory() {
        IDriverHistory history = super.createHistory();

        if (getUserPrefs().isYardMoves()) {
            // The clearing event gets this power-off record's time, so both records share one
            // timestamp. It runs only after the power-off record has been stored.
            ClearYardMovesEvent clearYardMovesEvent = new ClearYardMovesEvent(getAccount(), getVbusData(), history.getEventTime());
            clearYardMovesEvent.createHistory();
        }

        AppPreferences.setPersonalUseWarningDialogShown(getAccount(), true);

        return history;
    }
}

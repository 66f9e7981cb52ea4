/*
 * Opens a new malfunction or diagnostic. createHistory builds and inserts the malfunction record,
 * requests an incremental sync and notifies the driver. For malfunctions it also posts a task to
 * the main thread that opens the device out-of-service screen. It then builds the linked driver
 * history record, which reuses the malfunction's asset, begin time and UUID.
 */
package com.solnonia.vtlib.event;

import android.os.Handler;
import android.os.Looper;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.malfunction.MalfunctionNotifier;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import java.util.UUID;

import org.joda.time.DateTime;

public class MalfunctionEvent extends HistoryEvent {

    private EventType type;
    private EldMalfunction malfunction;
    private EldMalfunctionProvider historyProvider;
    private String note;
    private Runnable restartRunnable = new OutOfServiceRunnable(this);

    public MalfunctionEvent(IVtAccount account, VbusData vbusData, EventType type) {
        // The short form uses an empty note.
        this(account, vbusData, type, "");
    }

    public MalfunctionEvent(IVtAccount account, VbusData vbusData, EventType type, String note) {
        super(account, vbusData);
        this.type = type;
        this.note = note;
        historyProvider = new EldMalfunctionProvider(getContext());
    }

    @Override
    public EventType getEventType() {
        return type;
    }

    @Override
    protected void applyIndicators(IDriverHistory history) {
        //Malfunction events never have indicators
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        // Reads the malfunction field, which is only set inside createHistory, so this builder
        // must not run before that.
        return super.newBuilder(eventType)
                .assetId(malfunction.getAssetId())
                .eventTime(malfunction.getBeginTimestamp())
                .uuid(malfunction.getDriverHistoryUUID())
                .note(note)
                .recordOrigin(RecordOrigin.Auto);
    }

    @Override
    public IDriverHistory createHistory() {
        // Building and storing the malfunction first gives newBuilder its asset, begin time and
        // history UUID, which ties the two records together.
        malfunction = createMalfunctionBuilder(getEventType()).build();
        historyProvider.insert2(malfunction);
        SyncRequester.getInstance(getContext()).requestEldMalfunctionSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        boolean isMalfunction = type.isMalfunction();
        MalfunctionNotifier notifier = new MalfunctionNotifier();

        notifier.showNotification(
                getAccount(),
                malfunction.getAssetId(),
                type.getDescription(),
                isMalfunction);

        // Malfunction types get a popup; any other type only sets the unread alert in the
        // preferences.
        if (isMalfunction) {
            notifier.showPopup(getContext(), type, true);
        } else {
            notifier.setUnreadAlert(getUserPrefs(), true);
        }

        if (isMalfunction) {
            // Posted to the main looper, so the out-of-service activity is started from the main
            // thread whatever thread created this event.
            new Handler(Looper.getMainLooper()).post(restartRunnable);
        }

        return super.createHistory();
    }

    private EldMalfunction.Builder createMalfunctionBuilder(EventType eventType) {
        Long assetId = AppPreferences.getVehicleAssetId(getContext());
        // Every malfunction gets the current time and a fresh history UUID. The asset is the
        // stored vehicle asset and may be null.
        return new EldMalfunction.Builder()
                .assetId(assetId)
                .beginTimestamp(DateTime.now())
                .driverHistoryUuid(UUID.randomUUID())
                .eventType(eventType)
                .userId(getUserPrefs().getUserId())
                .restState(RestState.DIRTY);
    }
}

/*
 * Records the clearing of a stored malfunction or diagnostic. The constructor maps the stored
 * event type to its matching clear type. createHistory first stamps the malfunction with the
 * current end time and a DIRTY rest state, saves it and asks for an incremental malfunction sync.
 * It then builds the driver history record, whose time is that end time and whose origin is
 * Driver. Clear records get no indicators.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import org.joda.time.DateTime;

public class MalfunctionClearEvent extends HistoryEvent {

    private EventType clearType;
    private EldMalfunction malfunction;
    private EldMalfunctionProvider provider;

    public MalfunctionClearEvent(IVtAccount account, VbusData vbusData, EldMalfunction malfunction) {
        super(account, vbusData);
        this.malfunction = malfunction;
        this.provider = new EldMalfunctionProvider(getContext());

        // Each malfunction and diagnostic type maps to its own clear type, for example DiagSync
        // gives DiagSyncClear; any other type leaves clearType null.
        switch (malfunction.getEventType()) {
            case MalPower:
                clearType = EventType.MalPowerClear;
                break;

            case MalSync:
                clearType = EventType.MalSyncClear;
                break;

            case MalTime:
                clearType = EventType.MalTimeClear;
                break;

            case MalPos:
                clearType = EventType.MalPosClear;
                break;

            case MalRecord:
                clearType = EventType.MalRecordClear;
                break;

            case MalTransfer:
                clearType = EventType.MalTransferClear;
                break;

            case MalOther:
                clearType = EventType.MalOtherClear;
                break;

            case DiagPower:
                clearType = EventType.DiagPowerClear;
                break;

            case DiagSync:
                clearType = EventType.DiagSyncClear;
                break;

            case DiagMissing:
                clearType = EventType.DiagMissingClear;
                break;

            case DiagTransfer:
                clearType = EventType.DiagTransferClear;
                break;

            case DiagUnidentified:
                clearType = EventType.DiagUnidentifiedClear;
                break;

            case DiagOther:
                clearType = EventType.DiagOtherClear;
                break;

            default:
                clearType = null;
                break;
        }
    }

    @Override
    public EventType getEventType() {
        return clearType;
    }

    @Override
    protected void applyIndicators(IDriverHistory history) {
        //malfunction clear events never have indicators
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        // Replaces the builder's current time with the malfunction's end time, and the origin Auto
        // with Driver.
        return super.newBuilder(eventType)
                .eventTime(malfunction.getEndTimestamp())
                .recordOrigin(RecordOrigin.Driver);
    }

    @Override
    public IDriverHistory createHistory() {
        // This must come before super.createHistory: newBuilder reads the end timestamp from the
        // rebuilt malfunction, so the history record and the stored malfunction share the same end
        // time.
        malfunction = createMalfunctionBuilder(getEventType()).build();
        // The updated record is stored before the sync is requested, so the request follows the
        // saved change.
        provider.update2(malfunction);
        SyncRequester.getInstance(getContext()).requestEldMalfunctionSync(
                SyncRequestType.INCREMENTAL_SYNC, getAccount());
        return super.createHistory();
    }

    private EldMalfunction.Builder createMalfunctionBuilder(EventType eventType) {
        // Copies the stored malfunction and overrides only its end time and rest state.
        return new EldMalfunction.Builder(malfunction)
                .endTimestamp(DateTime.now())
                .restState(RestState.DIRTY);
    }
}

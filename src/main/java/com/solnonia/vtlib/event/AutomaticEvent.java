package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.malfunction.MissingFieldsCheck;
import com.solnonia.vtlib.malfunction.VbusSyncCheck;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import org.joda.time.DateTime;

/**
 * Base class for events the app records by itself. Each one gets the note "Automatic Transition".
 */
public abstract class AutomaticEvent extends HistoryEvent {

    public AutomaticEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
    }

    @Override
    protected void applyIndicators(IDriverHistory history) {
        // These checks run on the built history, before the processor stores it.
        // MissingFieldsCheck and VbusSyncCheck, evaluated at the current time, can each set the
        // diagnostic flag.
        if (new MissingFieldsCheck(getAccount(), history).runCheck()) {
            history.setDiagnosticIndicator(true);
        }

        if (new VbusSyncCheck(getAccount(), getVbusData(), DateTime.now()).runCheck()) {
            history.setDiagnosticIndicator(true);
        }
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        return super.newBuilder(eventType).note("Automatic Transition");
    }

    @Override
    protected abstract EventType getEventType();

}

/*
 * Base for events that a driver enters by hand. It marks the record's origin as Driver and raises
 * the diagnostic flag when either check reports a problem. It also lets subclasses look up the
 * UUID of the last HOS entry of a given type.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.vtlib.malfunction.MissingFieldsCheck;
import com.solnonia.vtlib.malfunction.VbusSyncCheck;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

public abstract class DriverEvent extends HistoryEvent {

    public DriverEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
    }

    @Override
    protected void applyIndicators(IDriverHistory history) {
        // Each check can only turn the flag on; a record that already carries the flag from
        // newBuilder keeps it.
        if (new MissingFieldsCheck(getAccount(), history).runCheck()) {
            history.setDiagnosticIndicator(true);
        }

        if (new VbusSyncCheck(getAccount(), getVbusData(), DateTime.now()).runCheck()) {
            history.setDiagnosticIndicator(true);
        }
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        return super.newBuilder(eventType)
                .recordOrigin(RecordOrigin.Driver);
    }

    @Override
    protected abstract EventType getEventType();

    protected UUID findLastUuid(EventType eventType) {
        final UUID uuid;
        List<IDriverHos> entries = getHosAlgorithm().getHosList();

        // Walks the HOS list from its end, so the last match in list order wins: for [OnDuty a,
        // Driving b, OnDuty c] and OnDuty, it returns c. An empty list or no match gives null.
        for (int i = entries.size() - 1; i >=0; --i) {
            IDriverHos entry = entries.get(i);
            if (entry.getEventType() == eventType) {
                uuid = entry.getUuid();
                return uuid;
            }
        }

        uuid = null;
        return uuid;
    }
}

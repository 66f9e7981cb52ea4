/*
 * Writes a record that ends a yard-moves period. It links back to the yard-moves entry it clears
 * and is stamped with the time the caller passes in.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.UUID;

import org.joda.time.DateTime;

public class ClearYardMovesEvent extends DriverEvent {

    private static final String TAG = ClearYardMovesEvent.class.getSimpleName();
    private DateTime eventTime;

    public ClearYardMovesEvent(
            IVtAccount account,
            VbusData vbusData,
            DateTime eventTime) {

        super(account, vbusData);
        this.eventTime = eventTime;
    }

    @Override
    public EventType getEventType() {
        return EventType.ClearYM;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        // The UUID that findLastUuid returns for YardMoves becomes relatedUuid, which ties this
        // clear record to the yard-moves entry it ends.
        UUID relatedUuid = findLastUuid(EventType.YardMoves);

        return super.newBuilder(eventType)
                .eventTime(eventTime) // the clear event is timestamped with the given eventTime
                .relatedUuid(relatedUuid);
    }
}

/*
 * Logs a driver out after closing any open duty state. It finds the driver's latest event, ends
 * yard moves if they are active, puts the driver off duty if needed, and only then writes the
 * logout record. For the primary account the latest event comes from the in-memory HOS list; for
 * other accounts it is read from stored history by user id.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.DriverHos;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import java.util.List;

import org.joda.time.DateTime;

public class LogoutEvent extends DriverEvent {

    private static final String TAG = LogoutEvent.class.getSimpleName();

    public LogoutEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
    }

    @Override
    public EventType getEventType() {
        return EventType.Logout;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        return super.newBuilder(eventType)
                .note("Driver Logout");
    }

    @Override
    public IDriverHistory createHistory() {

        DateTime now = DateTime.now();
        IDriverHos lastEvent;

        if (getAccount().isPrimary()) {
            List<IDriverHos> hosList = getHosAlgorithm().getHosList();
            // Takes the last element, so the HOS list must not be empty here; get on an empty list
            // throws IndexOutOfBoundsException.
            lastEvent = hosList.get(hosList.size() - 1);
        } else {
            DriverHistoryProvider provider = new DriverHistoryProvider(getContext());
            lastEvent = new DriverHos(provider.findLatestForUser(getUserPrefs().getUserId()));
        }

        // Yard moves are cleared first, so the clear record comes before the off-duty record. A
        // driver whose latest event is already OffDuty gets no extra off-duty record.
        if (lastEvent.isYardMoves()) {
            // clear yard moves with the current timestamp
            ClearYardMovesEvent clearYmEvent = new ClearYardMovesEvent(getAccount(), getVbusData(), now);
            clearYmEvent.createHistory();

            // then go off duty
            OffDutyEvent ev = new OffDutyEvent(getAccount(), getVbusData());
            ev.createHistory();

        } else if (lastEvent.getEventType() != EventType.OffDuty) {
            // off duty now.
            OffDutyEvent ev = new OffDutyEvent(getAccount(), getVbusData());
            ev.createHistory();
        }

        // Sets the personal-use warning flag for this account before the logout record itself is
        // written.
        AppPreferences.setPersonalUseWarningDialogShown(getAccount(), true);

        // Create the event
        return super.createHistory();
    }
}

/*
 * Base for malfunction checks: each subclass decides in isTriggered whether a fault exists, and
 * runCheck then records a MalfunctionEvent for the fixed event type with the latest VBUS data and
 * the subclass's extra text.
 */
package com.solnonia.vtlib.malfunction;

import android.content.Context;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.event.MalfunctionEvent;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

public abstract class MalfunctionCheck {
    private Context context;
    private IVtAccount account;
    private EventType eventType;

    public MalfunctionCheck(IVtAccount account, EventType eventType) {
        this.account = account;
        this.eventType = eventType;
        context = VtApplication.getInstance();
    }

    protected IVtAccount getAccount() {
        return account;
    }

    protected IUserPreferences getUserPrefs() {
        return account.getUserPrefs();
    }

    protected Context getContext() {
        return context;
    }

    protected EventType getEventType() {
        return eventType;
    }

    public boolean runCheck() {
        // The short-circuit means isTriggered, including its database reads and any side effects
        // it has, does not run at all while the VBUS device is disabled in preferences.
        if (AppPreferences.isVbusDeviceEnabled(getContext()) && isTriggered()) {
            new MalfunctionEvent(account, VbusMonitor.getLatestData(), eventType, getExtraInfo()).createHistory();
            return true;
        }
        return false;
    }

    /**
     * Runs the actual check
     * @return true, if the check triggers a malfunction
     */
    protected abstract boolean isTriggered();

    /**
     * The default adds no extra text; subclasses override it to describe the fault.
     */
    protected String getExtraInfo() {
        return "";
    }

}

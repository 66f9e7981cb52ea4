/*
 * Records a driver login and then posts a co-driver remark to each account in the current session
 * when two or more drivers are signed in. createHistory builds the login history first and only
 * then calls sendCoDriverNotices, so each notice follows the login entry.
 */
package com.solnonia.vtlib.event;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.Set;

public class LoginEvent extends DriverEvent {

    private static final String TAG = LoginEvent.class.getSimpleName();

    public LoginEvent(IVtAccount account, VbusData vbusData) {
        super(account, vbusData);
    }

    @Override
    public EventType getEventType() {
        return EventType.Login;
    }

    @Override
    protected DriverHistory.Builder newBuilder(EventType eventType) {
        return super.newBuilder(eventType)
                .note("Driver Login");
    }

    @Override
    public IDriverHistory createHistory() {
        IDriverHistory history = super.createHistory();
        sendCoDriverNotices();
        return history;
    }

    private void sendCoDriverNotices() {
        AccountSessionManager accountSessManager = AccountSessionManager.getInstance(getContext());
        Set<IVtAccount> accounts = accountSessManager.getAccounts();

        // With fewer than two accounts there is no co-driver, so no notices are written.
        if (accounts.size() >= 2) {

            for (IVtAccount coAccount : accounts) {
                String note;

                // The primary account's remark lists its co-drivers by name. Every other account
                // is told the full name of the driver who just logged in, which is this event's
                // account.
                if (coAccount.isPrimary()) {
                    note = "Co-Driver(s): " + DriverDailyUtils.buildCoDriverNames(coAccount, accounts);
                } else {
                    note = "Co-driver logged in: " + getAccount().getUserPrefs().getDriverFullName();
                }

                // Each notice is written under the receiving account, with the same vehicle data
                // as the login.
                RemarkEvent rem = new CoDriverNotice(coAccount, getVbusData(), note, accounts);
                rem.createHistory();
            }
        }
    }

}

/*
 * Feeds vehicle-bus power events to an account whose log ends in personal use, and checks that
 * power-on opens a warning dialog that cannot be cancelled. Answering "No" ends personal use: the
 * preference is cleared, the activity finishes, and a ClearPU history record is stored.
 */
package com.solnonia.drivertraq.dialogs;

import static com.solnonia.drivertraq.ServerLog.jun;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.event.PowerOffEvent;
import com.solnonia.vtlib.event.PowerOnEvent;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalUseWarningTest {

    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    @Test
    public void poweringOnInPersonalUseAsksAndNoEndsIt() {
        // The log ends in PersonalUse from 10:00, so the account starts in personal conveyance.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, new ServerLog()
                .event(jun(12, 9, 0), EventType.OffDuty).event(jun(12, 10, 0), EventType.PersonalUse));
        TestSession.start(TestSession.nextIntent());
        IVtAccount account = AccountSessionManager.getInstance(RuntimeEnvironment.getApplication()).getActiveAccount();

        // The vehicle bus reports the engine off, then on again, while the driver is in personal use.
        new PowerOffEvent(account, new VbusData()).createHistory();
        // The preference is set asynchronously after login, so the test waits for it before
        // sending power-on, which only warns in personal use.
        TestSession.idleUntil(() -> account.getUserPrefs().isPersonalConveyance());
        new PowerOnEvent(account, new VbusData()).createHistory();
        // Power-on queues the warning activity, which the test then starts itself.
        Activity warning = TestSession.start(TestSession.nextIntent());
        assertTrue(warning instanceof PersonalUseWarningActivityDialog);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(question).isCancelable());

        // "No" ends personal use.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSession.idleUntil(() -> !account.getUserPrefs().isPersonalConveyance());
        assertTrue(warning.isFinishing());
        // The ClearPU record is read from the local history for the driver's user id.
        assertTrue(new DriverHistoryProvider(warning).findAllForUser(ServerLog.DRIVER_ID).stream()
                .anyMatch(h -> h.getEventType() == EventType.ClearPU));
    }
}

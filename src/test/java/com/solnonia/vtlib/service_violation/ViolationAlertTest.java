/*
 * Saves a driving event that began 30 seconds short of 11 hours ago. The session clock then
 * advances a minute so the service's periodic check runs. Started activity intents are collected
 * until the violation dialog appears; that dialog is started, its message and title are checked,
 * and its OK button must finish it.
 */
package com.solnonia.vtlib.service_violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.event.EditedEvent;
import com.solnonia.vtlib.positioning.PositionData;
import com.solnonia.vtlib.positioning.PositioningService;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViolationAlertTest {

    @Test
    public void drivingPastTheLimitRaisesTheAlertScreen() {
        ServiceSession session = ServiceSession.start(false);

        // The driver logs driving that began half a minute short of eleven hours ago, as the
        // history change dialog saves a new event.
        PositionData position = PositioningService.buildPosition(session.account.getUserPrefs());
        // After the one-minute pass below, this driving has lasted 11 h 0 min 30 s, just past the
        // limit.
        new EditedEvent(session.account, VbusMonitor.getLatestData(), false, EventType.Driving, "Forgot to log",
                position.getLatitude(), position.getLongitude(), position.getLocation(), "",
                0d, DateTime.now().minusHours(11).plusSeconds(30)).createHistory();

        // The check the background service runs once a minute finds the eleven hours passed.
        session.pass(Duration.standardMinutes(1));
        // Intents are added across every poll, so one seen on an earlier poll is still found.
        List<Intent> started = new ArrayList<>();
        TestSession.idleUntil(() -> {
            started.addAll(ServiceSession.startedActivities());
            return ServiceSession.find(started, DriverViolationActivityDialog.class) != null;
        });
        Activity alert = TestSession.start(ServiceSession.find(started, DriverViolationActivityDialog.class));
        String message = ((TextView) alert.findViewById(ViewIds.hosWarningMessageTv)).getText().toString();
        assertTrue(message, message.length() > 0);
        // The title shown must equal the rule title passed in the starting intent's extra.
        assertEquals(alert.getIntent().getStringExtra("VIOLATION_RULE_TITLE"), alert.getTitle().toString());

        alert.findViewById(ViewIds.hosWarningOkButton).performClick();
        assertTrue(alert.isFinishing());
        session.stop();
    }
}

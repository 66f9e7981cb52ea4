/*
 * Checks the two day-review screens against a session in which the vehicle adapter is unplugged
 * for 90 minutes. After the gap, the test opens the ELD malfunction review and reads its rows. It
 * then opens the connectivity review and reads its single row and total, then steps one day back
 * with the left arrow. Both screens fill their lists off the main thread, so each read comes after
 * a TestSession.idleUntil wait on the list's adapter.
 */
package com.solnonia.vtlib.service_eldmalfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.preferences.VbusConnectivityReviewActivity;

import org.joda.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The debugging screens that review a day: the ELD malfunction records and the vehicle adapter's
 * disconnections.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewScreensTest {

    @Test
    public void reviewScreensShowTheDaysRecords() {
        ServiceSession session = ServiceSession.start(true);
        // The adapter is unplugged for an hour and a half.
        session.stopVehicle();
        // The 90 simulated minutes here are the source of both later texts, "90 Minutes" on the
        // row and "1 hour and 30 minutes" in the total.
        session.pass(Duration.standardMinutes(90));
        session.startVehicle();

        Activity malfunctions = TestSession.start(new Intent(session.app, EldMalfunctionReviewActivity.class));
        List<String> types = new ArrayList<>();
        // The view is fetched once and reused; the wait below looks it up again on each poll, and
        // the adapter count is read only after that wait returns.
        ListView rows = (ListView) malfunctions.findViewById(ViewIds.list);
        // Each screen loads its day's records in the background.
        TestSession.idleUntil(() -> ((ListView) malfunctions.findViewById(ViewIds.list)).getAdapter().getCount() > 0);
        // Passing null as the recycled view makes the adapter inflate a fresh row for each
        // position, so its TextViews can be read without the row being on screen.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            types.add(text(row, ViewIds.tv_event_type));
            assertEquals("2001", text(row, ViewIds.tv_asset_id));
        }
        // The collected labels are the failure message, so a failed check shows what the screen
        // did list. Order does not matter: both labels only need to be present.
        assertTrue(types.toString(), types.contains(EventType.DiagMissing.getLabel())
                && types.contains(EventType.SyncWithEngineFail.getLabel()));

        Activity connectivity = TestSession.start(new Intent(session.app, VbusConnectivityReviewActivity.class));
        rows = (ListView) connectivity.findViewById(ViewIds.list);
        TestSession.idleUntil(() -> ((ListView) connectivity.findViewById(ViewIds.list)).getAdapter().getCount() > 0);
        // One unplug gives exactly one disconnection row.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("90 Minutes", text(rows.getAdapter().getView(0, null, rows), ViewIds.viewLogDurationTv));
        // The same id read from the activity instead of a row gives the day's total line, as the
        // expected text shows.
        assertEquals("Total Time Disconnected: 1 hour and 30 minutes", text(connectivity, ViewIds.viewLogDurationTv));

        // The day before has none; the arrow back to today comes alive.
        assertFalse(connectivity.findViewById(ViewIds.viewLogRightArrowIB).isEnabled());
        connectivity.findViewById(ViewIds.viewLogLeftArrowIB).performClick();
        // The total changes when the day's records are in.
        TestSession.idleUntil(() -> !text(connectivity, ViewIds.viewLogDurationTv).endsWith("30 minutes"));
        // rows is the same ListView as before; its adapter now holds the earlier day.
        assertEquals(0, rows.getAdapter().getCount());
        assertTrue(connectivity.findViewById(ViewIds.viewLogRightArrowIB).isEnabled());
        session.stop();
    }

    /**
     * Looks the id up in the whole activity's view tree; fails with a cast error if the view is
     * not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Same read, limited to one row view built by the adapter.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

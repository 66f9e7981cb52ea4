/*
 * Two Robolectric scenarios cover the job site list. A user whose server record holds a
 * fleet-manager role adds a site (after a rejected blank address), edits one, deletes one, and
 * creates one from the work order screen. A driver with the job-site preference opens the list
 * from the drawer and sees every editing control gone. Each step waits on the StubServer records
 * and the list count together, so both the server and the screen have caught up before the next
 * step runs.
 */
package com.solnonia.hvat.jobsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.hvat.main_activity_drawer.DrawerItem;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobSitesTest {

    private static JobSiteListFragment list(Activity screen, int container) {
        // Finds the fragment in the given container and waits until its list has at least one row
        // before returning.
        JobSiteListFragment fragment = (JobSiteListFragment) screen.getFragmentManager().findFragmentById(container);
        TestSession.idleUntil(() -> fragment.getListView().getCount() > 0);
        return fragment;
    }

    /** The bound row of the site with that name. */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Binds each row through the adapter without a recycled view, so rows that are not on
            // screen are found too; the first exact name match wins.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(ViewIds.jobsiteName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no job site " + name);
    }

    /** Fills the add/edit screen and presses OK. */
    private static void save(Activity form, String name, String address, String note) {
        ((EditText) form.findViewById(ViewIds.add_jobsite_name)).setText(name);
        ((EditText) form.findViewById(ViewIds.add_jobsite_street_address)).setText(address);
        ((EditText) form.findViewById(ViewIds.add_jobsite_note)).setText(note);
        // Nothing is idled after the click, so callers idle or wait before checking the result.
        form.findViewById(ViewIds.add_jobsite_ok).performClick();
    }

    @Test
    public void powerUserAddsEditsAndDeletesJobSites() {
        // manager1 holds a power-user role (fleet manager) on the server.
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD, s -> s.put("api_users",
                "{\"id\":1002,\"email\":\"manager1@fleet.example\",\"firstName\":\"Max\",\"lastName\":\"Manager\","
                        + "\"roles\":[{\"name\":\"ROLE_FLEET_MANAGER\"}]}"));
        StubServer server = StubServer.start();
        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.jobsite_icon).performClick();
        Activity screen = TestSession.startNext();
        JobSiteListFragment fragment = list(screen, android.R.id.content);
        ListView list = fragment.getListView();
        // The add button becomes visible only after the role is known, so the test waits for it
        // before clicking.
        TestSession.idleUntil(() -> fragment.addButton.getVisibility() == View.VISIBLE);

        // A new site needs its address.
        fragment.addButton.performClick();
        Activity form = TestSession.startNext();
        // An address of a single space is rejected: the form stays open and shows an
        // ErrorDialogFragment.
        save(form, "North Yard", " ", "");
        TestSession.idle();
        assertFalse(form.isFinishing());
        assertTrue(form.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ErrorDialogFragment));
        save(form, "North Yard", "9 North Rd, Dallas, TX", "Gate code 42");
        // Valid input finishes the form at once; the wait for two records and two rows covers the
        // save that follows, one row being the existing site.
        assertTrue(form.isFinishing());
        TestSession.idleUntil(() -> server.records("api_jobsites").size() == 2 && list.getCount() == 2);
        assertTrue(server.records("api_jobsites").stream().anyMatch(r -> r.contains("9 North Rd, Dallas, TX")));

        // Editing shows the site and sends the change.
        row(list, "Main Yard").findViewById(ViewIds.jobsiteEditJobSiteBtn).performClick();
        form = TestSession.startNext();
        assertEquals("1 Main St, Dallas, TX 75201",
                ((EditText) form.findViewById(ViewIds.add_jobsite_street_address)).getText().toString());
        save(form, "Main Yard", "1 Main St, Dallas, TX 75201", "Night entrance");
        // Record 6001 is the edited site on the server; the wait ends when its note holds the new
        // text.
        TestSession.idleUntil(() -> server.record("api_jobsites", 6001).contains("Night entrance"));

        // Deleting asks first, then removes the site here and on the server.
        row(list, "North Yard").findViewById(ViewIds.jobsiteDeleteBtn).performClick();
        TestSession.idle();
        ButtonDialogFragment confirm = null;
        // Keeps the last ButtonDialogFragment found; if none were shown, the cast-and-click below
        // throws a NullPointerException.
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f instanceof ButtonDialogFragment) {
                confirm = (ButtonDialogFragment) f;
            }
        }
        ((android.support.v7.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting leaves one site on the server and one row in the list.
        TestSession.idleUntil(() -> server.records("api_jobsites").size() == 1 && list.getCount() == 1);

        // A work order starts at its site; a site made from the work order is handed back to it.
        row(list, "Main Yard").findViewById(ViewIds.jobsiteCreateWorkOrderBtn).performClick();
        Activity order = TestSession.startNext();
        Spinner sites = (Spinner) order.findViewById(ViewIds.workOrderJobSiteSp);
        // The work order screen opens with the clicked site's address selected in its site
        // spinner.
        TestSession.idleUntil(() -> "1 Main St, Dallas, TX 75201".equals(sites.getSelectedItem()));
        // Choosing position 0 starts the add-site form, which the next started activity returns.
        sites.setSelection(0);
        TestSession.idle();
        form = TestSession.startNext();
        save(form, "West Yard", "7 West Ave, Dallas, TX", "");
        TestSession.idleUntil(() -> list.getCount() == 2);
        // The form returns RESULT_OK to the work order screen with the new site's id as jobSiteId,
        // and that id must equal the id of the last list row, where the new site is appended.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        long created = list.getItemIdAtPosition(list.getCount() - 1);
        assertEquals("West Yard", ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)
                .findViewById(ViewIds.jobsiteName)).getText().toString());
        assertEquals(created, shadowOf(form).getResultIntent().getLongExtra("jobSiteId", 0));
    }

    @Test
    public void otherUsersOnlySeeJobSites() {
        // A driver who may see job sites opens them from the drawer.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, s -> s.put("api_user_preference",
                "{\"userId\":1001,\"key\":\"preference_show_jobsite_key\",\"prefType\":\"BOOL_PREF\",\"stringVal\":\"true\"}"));
        Activity home = TestSession.startNext();
        ListView nav = (ListView) home.findViewById(ViewIds.navigation_items);
        // Clicks every drawer entry whose item id is 4; the list then opens inside home's
        // frame_container rather than in a new activity.
        for (int i = 0; i < nav.getCount(); i++) {
            if (((DrawerItem) nav.getItemAtPosition(i)).getItemId() == 4) {
                nav.performItemClick(null, i, i);
            }
        }
        TestSession.idle();
        JobSiteListFragment fragment = list(home, ViewIds.frame_container);
        View row = row(fragment.getListView(), "Main Yard");
        // For this user the add button and all three per-row actions are GONE, not just disabled.
        assertEquals(View.GONE, fragment.addButton.getVisibility());
        assertEquals(View.GONE, row.findViewById(ViewIds.jobsiteEditJobSiteBtn).getVisibility());
        assertEquals(View.GONE, row.findViewById(ViewIds.jobsiteDeleteBtn).getVisibility());
        assertEquals(View.GONE, row.findViewById(ViewIds.jobsiteCreateWorkOrderBtn).getVisibility());
    }
}

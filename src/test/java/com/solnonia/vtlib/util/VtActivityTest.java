/*
 * Drives the home screens under Robolectric through their action-bar menu and lifecycle. A menu
 * refresh must pull a server-side preference while the screen stays open. Logout must be refused
 * while the work-order state is POU. In state OSV, a confirmed logout must remove the driver's
 * account and return the app to the login start. A colour scheme and font changed while the screen
 * is stopped must apply to the screen that replaces it. select builds the options menu as the
 * framework would before picking an item, and find returns the first shown fragment of a type, or
 * null.
 */
package com.solnonia.vtlib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.util.TypedValue;
import android.view.Menu;

import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.hvat.commandalkon.state.CommandAlkonState;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.dialogs.LogoutDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VtActivityTest {

    @Test
    public void menuSyncRunsAgainstTheStandIn() {
        TestSession.loginDriver();
        // The intent queued after login is started as the home screen, which the test treats as a
        // VtActivity.
        VtActivity home = (VtActivity) TestSession.start(TestSession.nextIntent());
        assertTrue(home.getUserPrefs().showInspActivity());
        // The fleet manager turns inspections off for this driver.
        StubServer.start().put("api_user_preference", "{\"id\":9002,\"userId\":1001,\"key\":\"preference_show_insp_key\","
                + "\"prefType\":\"BOOL_PREF\",\"stringVal\":\"false\"}");

        // Refresh must show the sync dialog at once. The wait then runs until that fragment is
        // gone, which the test takes as the end of the sync.
        select(home, ViewIds.menu_refresh);
        assertNotNull(home.getFragmentManager().findFragmentByTag("com.solnonia.vtlib.sync.SyncDialog"));
        TestSession.idleUntil(() -> home.getFragmentManager().findFragmentByTag("com.solnonia.vtlib.sync.SyncDialog") == null);
        // The pulled BOOL_PREF with stringVal false for this key must now hide inspections.
        assertFalse(home.getUserPrefs().showInspActivity());
        assertFalse(home.isFinishing());
    }

    @Test
    public void logoutRefusedWhileCommandAlkonHoldsAWorkOrderElseSyncsAndLogsOut() {
        TestSession.loginDriver();
        Application app = RuntimeEnvironment.getApplication();
        VtActivity home = (VtActivity) TestSession.start(TestSession.nextIntent());
        // The screen for that work-order flow is switched on and its state set to POU, the case
        // where logout is refused.
        home.getUserPrefs().setShowCommandAlkonActivity(true);
        CommandAlkonPreferences.getInstance(app).setState(CommandAlkonState.POU);

        select(home, ViewIds.menu_logout);
        // A refused logout shows a message dialog and no logout dialog; the message dialog is
        // dismissed before the second attempt.
        assertNotNull(find(home, MessageDialogFragment.class));
        assertNull(find(home, LogoutDialogFragment.class));
        ((DialogFragment) find(home, MessageDialogFragment.class)).dismiss();

        // With state OSV, the same menu item must open the logout dialog, and its positive button
        // confirms the logout.
        CommandAlkonPreferences.getInstance(app).setState(CommandAlkonState.OSV);
        select(home, ViewIds.menu_logout);
        DialogFragment logout = (DialogFragment) find(home, LogoutDialogFragment.class);
        ((AlertDialog) logout.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Home must finish first; the next activity is then started and must finish too before the
        // account check.
        TestSession.idleUntil(home::isFinishing);
        Activity splash = TestSession.startNext();
        TestSession.idleUntil(splash::isFinishing);

        // The driver is logged out and the app is back at its start (the login).
        assertNull(AccountSessionManager.getInstance(app).findAccountByName(TestSession.DRIVER));
        // After the logout chain, the next queued intent must target StartMainActivity.
        Intent next = TestSession.nextIntent();
        assertEquals(StartMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void colourSchemeAndFontChosenInSettingsReapplyOnReturn() {
        TestSession.loginDriver();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivityDrawer> home =
                TestSession.build(MainActivityDrawer.class, TestSession.nextIntent()).setup();
        assertEquals(app.getColor(ColorIds.default_colorPrimary), VtUtils.resolveThemeAttribute(home.get(), AttrRes.colorPrimary));

        // The user leaves for the settings, picks another scheme and font, and comes back.
        home.pause().stop();
        // commit() writes synchronously, so the new scheme and font are stored before restart()
        // brings the screen back.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(ResourceIds.preference_theme_key), "TealColorScheme")
                .putString(app.getString(ResourceIds.preference_font_style_key), "FontStyleHuge").commit();
        home.restart();
        // On return with changed settings the screen must finish itself; the replacement comes
        // from the next queued intent.
        assertTrue(home.get().isFinishing());
        Activity again = TestSession.start(TestSession.nextIntent());
        assertEquals(app.getColor(ColorIds.teal500), VtUtils.resolveThemeAttribute(again, AttrRes.colorPrimary));
        TypedValue size = new TypedValue();
        again.getTheme().resolveAttribute(android.R.attr.textSize, size, true);
        // TextSize is stored as a complex dimension; complexToFloat reads its number, which must
        // be 22 for FontStyleHuge.
        assertEquals(22f, TypedValue.complexToFloat(size.data), 0f);
        // The screens' own syncs end before the next test's stand-in reset.
        TestSession.idleUntil(() -> true);
    }

    /** The user picks an action-bar item, as the screen offers it. */
    static void select(Activity activity, int id) {
        // The menu is filled by onCreateOptionsMenu and then onPrepareOptionsMenu, in the
        // framework's order; the visibility check stops the test from picking an item the screen
        // hides.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(id).isVisible());
        activity.onOptionsItemSelected(menu.findItem(id));
        // Runs the work the selection queued, so callers can look for dialogs straight after.
        TestSession.idle();
    }

    private static Fragment find(Activity activity, Class<?> type) {
        // Returns the first fragment of the given type in the manager's list, or null when none is
        // shown.
        return activity.getFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().orElse(null);
    }
}

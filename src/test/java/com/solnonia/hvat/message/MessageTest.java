/*
 * Tests the panic message flow from start to finish. The user configures a sender name, a message
 * and SMS contacts, sends a test message, then sends the GPS position with its street address from
 * the panic screen and from the home-screen widget. Two Robolectric shadows replace the platform
 * services involved. Outbox records every SMS in a static list that the test clears after each
 * check. HostGeocoder answers every lookup with one fixed address. Helpers find a shown dialog,
 * grant requested permissions, add a contact through the edit dialog, feed a GPS fix and check the
 * two outgoing messages.
 */
package com.solnonia.hvat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hvat.message.configure.ConfigureActivity;
import com.solnonia.hvat.message.configure.ContactEditDialog;
import com.solnonia.hvat.message.main.MessageActivity;
import com.solnonia.hvat.message.widget.MessageWidget;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MessageTest.Outbox.class, MessageTest.HostGeocoder.class})
public class MessageTest {

    /** The SMS service: Robolectric's, keeping every message sent (number, then text), not just the last. */
    @Implements(SmsManager.class)
    public static class Outbox extends ShadowSmsManager {
        /**
         * Static, so the shadow installed by reflection and the assertions share it. Each entry is
         * {number, text}. The list outlives any shadow instance, so the test clears it at the
         * start and after each check.
         */
        static final List<String[]> sent = new ArrayList<>();

        /** One part per message is enough here (the host has no SMS service to ask). */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            // A fresh mutable list, because callers receive it as an ArrayList.
            return new ArrayList<>(Collections.singletonList(text));
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts,
                                                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            // Calling super keeps the stock shadow's record of the last message. The list adds
            // every call, joining the parts back into one text.
            super.sendMultipartTextMessage(to, center, parts, sentIntents, deliveryIntents);
            sent.add(new String[]{to, String.join("", parts)});
        }
    }

    /** The host's geocoder: every place is the yard's street address. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are ignored. The sent text asserted below contains "1 Main St,
            // Dallas, \nTX", built from these three fields.
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            address.setLocality("Dallas");
            address.setAdminArea("TX");
            return Collections.singletonList(address);
        }
    }

    // Idles first so pending fragment transactions commit, then returns the first fragment of that
    // type. Otherwise it fails with an AssertionError naming the type.
    private static DialogFragment dialog(Activity screen, Class<?> type) {
        TestSession.idle();
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user grants what the screen asked for. */
    private static void grant(Activity screen) {
        // The idle lets the permission callback, and whatever it starts, run before the caller
        // checks results.
        TestSession.grantRequestedPermissions(screen);
        TestSession.idle();
    }

    private static void addContact(Activity screen, String phone, String email) {
        // Each click opens a new ContactEditDialog; the positive press submits whatever was typed,
        // valid or not.
        screen.findViewById(ViewIds.add_new_button).performClick();
        DialogFragment edit = dialog(screen, ContactEditDialog.class);
        ((EditText) edit.getDialog().findViewById(ViewIds.enter_sms_number)).setText(phone);
        ((EditText) edit.getDialog().findViewById(ViewIds.enter_email_address)).setText(email);
        TestSession.press(edit, DialogInterface.BUTTON_POSITIVE);
    }

    /** Each contact got one SMS carrying the fix, its address and a map link. */
    private static void assertSentToBothWith(String latitude, String longitude) {
        // Recipients are checked in the order contacts were added. The map link is built from the
        // plain double text: for example 32.78 and -96.8 give "?q=32.78,-96.8". Clearing at the
        // end makes the next call count only messages sent after this one.
        assertEquals(2, Outbox.sent.size());
        assertEquals("2145550101", Outbox.sent.get(0)[0]);
        assertEquals("2145550102", Outbox.sent.get(1)[0]);
        for (String[] sms : Outbox.sent) {
            assertTrue(sms[1], sms[1].startsWith("Dana pushed the message button") && sms[1].contains("Phone:  +12145550100")
                    && sms[1].contains("Message:  Truck broke down") && sms[1].contains("1 Main St, Dallas, \nTX")
                    && sms[1].contains("http://maps.google.com/maps?q=" + latitude + "," + longitude));
        }
        Outbox.sent.clear();
    }

    private static void fix(LocationManager locations, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // simulateLocation records the fix as the last known location and passes it to the
        // listeners; the idle lets their callbacks run.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        TestSession.idle();
    }

    @Test
    public void panicButtonAndWidgetSendTheLocationToEveryContact() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric makes SmsManager's default instance, with the stock shadow, once per sandbox
        // (its resetter runs after every test): it gets this test's shadow.
        ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", new Outbox());
        // Cleared here because the list is static and outlives earlier tests.
        Outbox.sent.clear();
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        IUserPreferences prefs = AccountSessionManager.getInstance(app).getActiveAccount().getUserPrefs();
        prefs.setShowPanicActivity(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // Set before any screen starts. The number reappears in every panic text as "Phone:
        // +12145550100".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+12145550100");
        // Location permissions are granted up front; grant() below covers what the screens still
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Not configured yet: the panic tile leads to the configuration.
        Activity home = TestSession.startNext();
        home.findViewById(ViewIds.panic_button).performClick();
        // Before configuration, the panic tile first starts an activity that finishes at once, and
        // then the configuration screen.
        assertTrue(TestSession.startNext().isFinishing());
        Activity configure = TestSession.startNext();
        assertTrue(configure instanceof ConfigureActivity);
        // Back on an incomplete configuration shows a ButtonDialogFragment; dismissing it keeps
        // the screen open to be filled in.
        configure.onBackPressed();
        dialog(configure, ButtonDialogFragment.class).dismiss();
        ((EditText) configure.findViewById(ViewIds.enter_name_et)).setText("Dana");
        ((EditText) configure.findViewById(ViewIds.enter_message_et)).setText("Truck broke down");
        // "call me" is refused: the dialog stays open with the error text, and no contact is
        // added, as the count of 2 below confirms.
        addContact(configure, "call me", "");
        DialogFragment refused = dialog(configure, ContactEditDialog.class);
        assertEquals("\"call me\" is not a valid phone number.",
                ((TextView) refused.getDialog().findViewById(ViewIds.error_message)).getText().toString());
        refused.dismiss();
        // One contact has an email and one has none, so an empty email is accepted.
        addContact(configure, "2145550101", "ops@fleet.example");
        addContact(configure, "2145550102", "");
        assertEquals(2, ((ListView) configure.findViewById(ViewIds.listView)).getCount());

        // A test message goes to both once SMS is allowed.
        configure.findViewById(ViewIds.test_button).performClick();
        // The positive press confirms the test send; grant then allows the SMS so both messages go
        // out.
        TestSession.press(dialog(configure, ButtonDialogFragment.class), DialogInterface.BUTTON_POSITIVE);
        grant(configure);
        assertEquals(2, Outbox.sent.size());
        assertEquals("Test Message from Message App", Outbox.sent.get(1)[1]);
        Outbox.sent.clear();

        // Complete: back leaves the configuration; the panic tile now opens the panic screen,
        // which follows the GPS.
        configure.onBackPressed();
        // Now that name, message and contacts are set, back leaves without a dialog.
        home.findViewById(ViewIds.panic_button).performClick();
        Activity panic = TestSession.startNext();
        assertTrue(panic instanceof MessageActivity);
        fix(locations, 32.78, -96.8);
        // The screen shows three decimals: 32.78 and -96.8 appear as " (32.780,-96.800 )".
        assertEquals(" (32.780,-96.800 )", ((TextView) panic.findViewById(ViewIds.message_lon_lat_textview)).getText().toString());
        panic.findViewById(ViewIds.message_messageButton).performClick();
        grant(panic);
        assertSentToBothWith("32.78", "-96.8");

        // The home-screen widget: placed by the launcher, then pressed after a new fix.
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget instantiates the MessageWidget provider with the message_widget layout and
        // returns its id; getViewFor uses that id to reach the inflated view.
        int widget = shadowOf(widgets).createWidget(MessageWidget.class, LayoutIds.message_widget);
        // A new fix before the press checks that the widget sends the current position, not the
        // one the panic screen sent.
        fix(locations, 32.9, -97.1);
        shadowOf(widgets).getViewFor(widget).findViewById(ViewIds.btnMessage).performClick();
        TestSession.idle();
        assertSentToBothWith("32.9", "-97.1");
    }
}

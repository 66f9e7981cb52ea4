/*
 * Feeds Firebase-style data messages into FcmService as start intents and checks their effects. A
 * delete message removes a form row by server id. A change message, on a device model that syncs
 * in its own service, starts SyncServiceManual, which fetches a new form from StubServer. A
 * deleted-messages notice posts a notification whose dialog shows the notice.
 */
package com.solnonia.vtlib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncServiceManual;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** Push messages as Firebase delivers them to the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Pairs the arguments as key, value, key, value; for example, push("type", "delete") adds the
     * extra type=delete. An odd count makes data[i + 1] throw ArrayIndexOutOfBoundsException. Each
     * call builds, creates and starts a new service instance with start id 1.
     */
    private static void push(String... data) {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), FcmService.class);
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(FcmService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushDeletesRowOrRequestsSync() {
        Context app = RuntimeEnvironment.getApplication();
        TestSession.loginDriver();
        FormProvider forms = new FormProvider(app);
        // The logged-in driver's seeded forms include server id 4001, which the delete message
        // targets.
        assertNotNull(forms.findByServerId(4001));

        // payload carries the server id of the row to remove.
        push("type", "delete", "objectType", "forms", "payload", "4001", "to", "driver1");
        assertNull(forms.findByServerId(4001));

        // On this device the app runs its syncs in its own service instead of the sync framework.
        ShadowBuild.setManufacturer("rockchip");
        ShadowBuild.setModel("mdt7a9-wbr");
        // The stub serves one new form, 4004, for the sync to fetch.
        StubServer.start().put("api_forms", "{\"id\":4004,\"name\":\"Coupling check\",\"description\":\"\",\"tag\":\"DVIR\"}");
        push("type", "change", "objectType", "forms", "to", "driver1");
        Intent started;
        // Robolectric hands back started services in order, so this skips any that were started
        // before the manual sync service.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!SyncServiceManual.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so the test builds and starts it
        // with the recorded intent.
        Robolectric.buildService(SyncServiceManual.class, started).create().startCommand(0, 1);
        TestSession.idleUntil(() -> forms.findByServerId(4004) != null);
        // The sync must not bring back the form that was deleted earlier.
        assertNull(forms.findByServerId(4001));
    }

    @Test
    public void lostMessagesNoticeOpensMessageDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // A notice of type deleted_messages with no other extras.
        Intent lost = new Intent(app, FcmService.class).putExtra("message_type", "deleted_messages");
        Robolectric.buildService(FcmService.class, lost).create().startCommand(0, 1);

        // The notice is posted under notification id 0.
        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        Activity dialog = TestSession.build(GcmActivityDialog.class, open).setup().get();
        // The dialog shows the message type and its description on two lines.
        assertEquals("deleted_messages\nDeleted messages on server", ((TextView) dialog.findViewById(ViewIds.gcm_activity_tv)).getText().toString());
        dialog.findViewById(ViewIds.gcm_close_btn).performClick();
        assertTrue(dialog.isFinishing());
    }
}

/*
 * Logs in as the fleet manager and seeds alerts, mileage, job sites, work orders, zones and facts,
 * including a server-side job site deletion. One account sync must pull these, with work orders
 * linked to local job site ids. The manager then adds a job site, attaches a photo to a work order
 * and saves a fact, and each must reach the server. Two smaller tests check the job site's
 * longitude-first WKT on upload and that a work order naming an unknown site is dropped without
 * stopping the rest.
 */
package com.solnonia.vtlib.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.AssetEvent;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.Mileage;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.AssetEventProvider;
import com.solnonia.vtlib.provider.dao.FactDao;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.MileageDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.dao.ZoneAdapter;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.FactSaver;

import java.io.File;
import java.io.FileOutputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The fleet's records (alerts, mileage, job sites, work orders with photos, zones, facts) both
 * ways between the app's tables and the fleet server, for a fleet manager.
 */
@RunWith(RobolectricTestRunner.class)
public class FleetSyncTest {

    @Test
    public void fleetRecordsTravelBothWays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        StubServer server = StubServer.start();
        // Five minutes before now in UTC, so every seeded timestamp lies in the past when the sync
        // runs.
        String now = DateTime.now(DateTimeZone.UTC).minusMinutes(5).toString();

        // Alerts and mileage are seeded on query endpoints, not api ones; alertId is the server id
        // used to find the pulled alert.
        long alertId = server.put("query_alerts", "{\"type\":\"ZONE_ENTER\",\"name\":\"Entered yard\",\"wkt\":\"POINT (-96.8 32.78)\",\"date\":\"" + now
                + "\",\"assetId\":2001,\"deviceId\":77,\"zoneId\":8001,\"zoneDir\":\"IN\"}");
        server.put("query_mileage", "{\"userId\":1002,\"start\":\"" + now + "\",\"end\":\"" + now + "\",\"meters\":\"12000.0\",\"tag\":\"trip-1\"}");
        // Job site 6002 is added and 6001 deleted on the server; after the pull the first must be
        // stored and the local copy of the second gone.
        server.put("api_jobsites", "<jobSite><id>6002</id><name>North Yard</name><location>POINT (-96.7 32.9)</location><fullAddress>9 North Rd</fullAddress><fields></fields></jobSite>");
        server.delete("api_jobsites", 6001);
        // The work order names its site by server id 6002; after the pull its jobSiteId must be
        // North Yard's local id.
        server.put("api_workorders", "<workOrder><id>7002</id><description>Check tires</description><comment></comment><jobSiteId>6002</jobSiteId><userId>1002</userId><totalTimeWorked>0</totalTimeWorked><fields></fields></workOrder>");
        server.put("api_zone", "<zone><id>8002</id><title>North Yard</title><externalId>Z2</externalId><wkt>POLYGON ((-96.71 32.89, -96.69 32.89, -96.69 32.91, -96.71 32.91, -96.71 32.89))</wkt><units>meters</units></zone>");
        // The fact's deviceId is expected to become the local fact's external device id.
        server.put("api_facts", "{\"assetId\":2004,\"assetName\":\"manager1\",\"wkt\":\"POINT (-96.8 32.78)\",\"eventTime\":\"" + now
                + "\",\"deviceId\":\"phone-9\",\"fields\":{\"speed\":\"0\"}}");

        SyncRequester.getInstance(app).requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.INCREMENTAL_SYNC);
        TestSession.idleUntil(() -> true);

        assertEquals("Entered yard", ((AssetEvent) new AssetEventProvider(app).findByServerId(alertId)).getName());
        assertEquals("trip-1", ((Mileage) new MileageDao(app).findAll().get(0)).getTag());
        JobSite northYard = (JobSite) new JobSiteDao(app).findByServerId(6002);
        assertEquals("North Yard", northYard.getName());
        assertNull(new JobSiteDao(app).findByServerId(6001));
        WorkOrder workOrder = new WorkOrderAdapter(app).findByServerId(7002);
        assertEquals(northYard.getId(), workOrder.getJobSiteId());
        assertEquals("North Yard", new ZoneAdapter(app).findByServerId(8002).getTitle());
        assertTrue(new FactDao(app).findAll().stream().anyMatch(f -> "phone-9".equals(((Fact) f).getExternalDeviceId())));

        IVtAccount manager = AccountSessionManager.getInstance(app).getActiveAccount();
        // Latitude 32.6 and longitude -96.8; jobSiteIsSentLongitudeFirst expects these to go out
        // as POINT (-96.8 32.6).
        JobSite southYard = new JobSite().setName("South Yard").setFullAddress("3 South Rd").setLatitude(32.6).setLongitude(-96.8);
        southYard.setRestState(RestState.DIRTY);
        new JobSiteDao(app).save(southYard);
        SyncRequester.getInstance(app).requestJobSiteSync(SyncRequestType.INCREMENTAL_SYNC, manager);
        // Try-with-resources closes the stream, so the 8 by 8 JPEG is fully written before a media
        // row refers to it.
        File photo = new File(app.getFilesDir(), "tire.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaDbAdapter media = MediaDbAdapter.createForWorkorders(app);
        // The photo row is keyed by the work order's local id; it is also added to the order's
        // media list before update2 stores the DIRTY order.
        Media snapshot = new Media(workOrder.getId(), Uri.fromFile(photo), Media.VtMediaType.PHOTO);
        media.insert2(snapshot);
        workOrder.setComment("Tires replaced");
        workOrder.getMedia().add(snapshot);
        workOrder.setRestState(RestState.DIRTY);
        new WorkOrderAdapter(app).update2(workOrder);
        SyncRequester.getInstance(app).requestWorkOrderSync(SyncRequestType.INCREMENTAL_SYNC, manager);
        // The fact carries a MileageTag field; it is checked in the raw posted body rather than as
        // a stored record.
        FactSaver.saveFact(app, new Fact("manager1", "Android", -96.8, 32.78, 0, 0, 0, DateTime.now()).putField("MileageTag", "trip-2"), manager);
        // Unlike the other waits, this one has a real condition: it ends once at least one fact
        // body has been posted.
        TestSession.idleUntil(() -> server.posted("api_facts").size() > 0);

        assertTrue(server.records("api_jobsites").stream().anyMatch(r -> r.contains("<name>South Yard</name>")));
        String pushed = server.record("api_workorders", 7002);
        // The record must carry both the new comment and the photo's file name; on failure the
        // record itself is printed as the message.
        assertTrue(pushed, pushed.contains("Tires replaced") && pushed.contains("<filename>tire.jpg</filename>"));
        // A server id above zero on the local media row shows that the upload was answered and
        // that the answer was written back.
        assertTrue(((Media) media.findByReference(workOrder.getId()).get(0)).getServerId() > 0);
        // String.matches needs the whole body to fit, so it must start with FACT,manager1, and
        // contain MileageTag=trip-2 later on.
        assertTrue(server.posted("api_facts").get(0), server.posted("api_facts").get(0).matches("FACT,manager1,.*MileageTag=trip-2.*"));
    }

    @Test
    public void jobSiteIsSentLongitudeFirst() {
        Context app = RuntimeEnvironment.getApplication();
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        StubServer server = StubServer.start();
        JobSite southYard = new JobSite().setName("South Yard").setFullAddress("3 South Rd").setLatitude(32.6).setLongitude(-96.8);
        southYard.setRestState(RestState.DIRTY);
        new JobSiteDao(app).save(southYard);
        SyncRequester.getInstance(app).requestJobSiteSync(SyncRequestType.INCREMENTAL_SYNC, AccountSessionManager.getInstance(app).getActiveAccount());
        // Waits only until the site's record reaches the server, then checks the WKT order:
        // longitude -96.8 first, latitude 32.6 second.
        TestSession.idleUntil(() -> server.records("api_jobsites").stream().anyMatch(r -> r.contains("South Yard")));

        assertTrue(server.records("api_jobsites").stream().anyMatch(r -> r.contains("<location>POINT (-96.8 32.6)</location>")));
    }

    @Test
    public void workOrderWithUnknownSiteDoesNotStopTheOthers() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        StubServer server = StubServer.start();
        // Site 9999 is not known locally; site 6001 is not deleted in this test, so 7004 can be
        // linked. The test expects 7003 to be skipped and 7004 still stored.
        server.put("api_workorders", "<workOrder><id>7003</id><description>Lost site</description><jobSiteId>9999</jobSiteId><userId>1002</userId><totalTimeWorked>0</totalTimeWorked><fields></fields></workOrder>");
        server.put("api_workorders", "<workOrder><id>7004</id><description>Wash trucks</description><jobSiteId>6001</jobSiteId><userId>1002</userId><totalTimeWorked>0</totalTimeWorked><fields></fields></workOrder>");

        SyncRequester.getInstance(app).requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.INCREMENTAL_SYNC);
        TestSession.idleUntil(() -> true);

        assertNull(new WorkOrderAdapter(app).findByServerId(7003));
        assertEquals("Wash trucks", new WorkOrderAdapter(app).findByServerId(7004).getDescription());
    }
}

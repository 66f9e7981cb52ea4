/*
 * Seeds the stub server with one record for each driver log type, linked by server ids and by a
 * shared history uuid. One account sync must pull all of them into the local tables, with every
 * link rewritten to local ids. The driver then creates, edits and deletes records through the
 * app's own helpers and DAOs. A second wait must push those changes so that links go back out as
 * server ids. Some endpoints exchange JSON and others XML, and the bodies here use each endpoint's
 * own format.
 */
package com.solnonia.vtlib.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.Calc;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.event.MalfunctionEvent;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverCalcDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDao;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.provider.dao.VbusDataAdapter;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.CalcSyncUtils;
import com.solnonia.vtlib.util.DriverDailyDocUtils;
import com.solnonia.vtlib.util.DriverDailyUtils;

import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A driver's records (assets, dailies, documents, duty events, calcs, malfunctions, vehicle-bus
 * data, inspections) both ways between the app's tables and the fleet server.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverLogSyncTest {

    @Test
    public void driverRecordsTravelBothWays() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = TestSession.loginDriver();
        StubServer server = StubServer.start();
        // Yesterday's date and 08:00 yesterday in the default time zone, both printed by Joda-Time
        // in ISO form, which is how they enter the bodies below.
        String yesterday = LocalDate.now().minusDays(1).toString();
        String morning = new DateTime().minusDays(1).withTime(8, 0, 0, 0).toString();

        // Server id 2001 is the asset that the history, malfunction, vehicle-bus and inspection
        // records below refer to.
        server.put("api_assets", "{\"id\":2001,\"name\":\"Truck 102\",\"externalId\":\"T101\",\"assetType\":\"VEHICLE\",\"formIds\":[4001],\"fields\":[]}");
        // put returns the server id under which the record is stored; dailyId is reused by the
        // document body and by the checks after each sync.
        long dailyId = server.put("api_driver_daily", "{\"userId\":1001,\"date\":\"" + yesterday + "\",\"carrier\":\"Stand-in Freight\",\"driverName\":\"Dana Driver\",\"certified\":false,\"timeZone\":\"America/Chicago\"}");
        // The history's uuid is repeated as the malfunction's driverHistoryUUID, which ties the
        // two together; historyId is the server id the calc refers to.
        long historyId = server.put("api_driver_history", "{\"userId\":1001,\"eventType\":\"OnDuty\",\"eventTime\":\"" + morning + "\",\"validBeginTime\":\"" + morning + "\",\"recordStatus\":\"Active\",\"recordOrigin\":\"Driver\",\"note\":\"Pre-trip\",\"assetId\":2001,\"uuid\":\"0f8e7d6c-5b4a-4392-8170-6f5e4d3c2b1a\"}");
        server.put("api_eld_malfunction", "{\"userId\":1001,\"assetId\":2001,\"eventType\":\"DiagPower\",\"beginTimestamp\":\"" + morning + "\",\"driverHistoryUUID\":\"0f8e7d6c-5b4a-4392-8170-6f5e4d3c2b1a\"}");
        // The calc refers to the history by its server id, historyId. The check after the pull
        // expects calc.getDriverHistoryId() to equal history.getId(), the local id, so the pull
        // must translate it.
        server.put("api_driver_calc", "<driverCalc><driverHistoryId>" + historyId + "</driverHistoryId><userId>1001</userId><shiftResetTimestamp>" + morning + "</shiftResetTimestamp><violations>{\"DriverViolations\":[]}</violations></driverCalc>");
        server.put("api_vbus", "<vBusDatum><assetId>2001</assetId><timestamp>" + morning + "</timestamp><odometer>1234.5</odometer><userID>1001</userID><vin>1FUJGLDR0CSBM1234</vin></vBusDatum>");
        // The document names its daily by the server id dailyId; after the pull its driverDailyId
        // must equal daily.getId(), the local id.
        long documentId = server.put("api_driver_daily_documents", "<driverDailyDocument><driverDailyId>" + dailyId + "</driverDailyId><userId>1001</userId><documentType>Bill of lading</documentType><referenceNumber>BOL-7</referenceNumber><note></note></driverDailyDocument>");
        server.put("api_inspections", "<assetInspection><userId>1001</userId><tag>DVIR</tag><assets><asset><id>2001</id></asset></assets><beginTime>" + morning + "</beginTime><endTime>" + morning + "</endTime><status>CERTIFIED</status><inspectorType>DRIVER</inspectorType><tripType>PRE_TRIP</tripType><truckId>Truck 102</truckId><trailerId></trailerId><certifyMessage>No defects</certifyMessage><items></items></assetInspection>");

        // SyncObjectType.ALL lets a single incremental request bring down all eight seeded record
        // types in one run.
        SyncRequester.getInstance(app).requestAccountSync(account, SyncObjectType.ALL, SyncRequestType.INCREMENTAL_SYNC);
        TestSession.idleUntil(() -> true);

        // Records the server gave an id to are found by server id; the rest are read through the
        // lists for user 1001, taking the first row.
        assertEquals("Truck 102", ((Asset) new AssetProvider(app).findByServerId(2001)).getName());
        IDriverDaily daily = (IDriverDaily) new DriverDailyDao(app).findByServerId(dailyId);
        assertEquals(LocalDate.now().minusDays(1), daily.getDate());
        IDriverHistory history = (IDriverHistory) new DriverHistoryProvider(app).findByServerId(historyId);
        assertEquals("Pre-trip", history.getNote());
        assertEquals(1, new EldMalfunctionProvider(app).findAllForUser(1001).size());
        IDriverCalc calc = (IDriverCalc) new DriverCalcDao(app).findAllForUser(1001).get(0);
        assertEquals(history.getId(), calc.getDriverHistoryId());
        VbusData vbus = (VbusData) new VbusDataAdapter(app).findAllForUser(1001).get(0);
        assertEquals("1FUJGLDR0CSBM1234", vbus.getVin());
        DriverDailyDocument document = (DriverDailyDocument) new DriverDailyDocumentDao(app).findAllForUser(1001).get(0);
        assertEquals(daily.getId(), document.getDriverDailyId());
        Inspection inspection = (Inspection) new InspectionProvider(app).findAllForUser(1001).get(0);
        assertEquals("No defects", inspection.getCertifyMessage());

        // Second phase. Only the asset, vehicle-bus and inspection changes are followed by an
        // explicit sync request, yet the checks expect every change below to reach the server.
        IVtAccount driver = AccountSessionManager.getInstance(app).getActiveAccount();
        new AssetManager(driver).createAsset("Trailer 202", "", "TRL202", AssetType.TRAILER);
        SyncRequester.getInstance(app).requestAssetSync(SyncRequestType.INCREMENTAL_SYNC, driver);
        // Editing and saving the synced daily must update the server record under the same
        // dailyId; the check reads that exact record for BOL-8.
        daily.setShippingDocsManifest("BOL-8");
        DriverDailyUtils.saveDriverDaily(driver, daily);
        // This calc points at the local history id; the server's calc records must then contain a
        // cycleResetTimestamp element.
        CalcSyncUtils.updateDriverCalc(app, new DriverCalc(new Calc.Builder().userId(1001).driverHistoryId(history.getId())
                .cycleResetTimestamp(new DateTime(morning)).violations(new TreeSet<>()).build()), driver);
        // The reading's asset id is the local id found for server id 2001. The pushed XML must
        // still show userID 1001 and odometer 1300.0.
        VbusData reading = new VbusData().setTimestamp(DateTime.now()).setVin("1FUJGLDR0CSBM1234").setOdometerKm(1300.0)
                .setAssetId(new AssetProvider(app).findByServerId(2001).getId()).setUerId(1001);
        // DIRTY marks the row as a local change waiting for upload; the inspection is marked the
        // same way before its update.
        reading.setRestState(RestState.DIRTY);
        new VbusDataAdapter(app).insert2(reading);
        // One malfunction event is expected to give two server records: a DiagOther malfunction
        // and a DiagOther duty event in the history.
        new MalfunctionEvent(driver, reading, EventType.DiagOther).createHistory();
        SyncRequester.getInstance(app).requestVbusDataSync(SyncRequestType.INCREMENTAL_SYNC, driver);
        // A new document built against the daily's local id; its server copy must name the daily
        // by the server id dailyId instead.
        DriverDailyDocument receipt = new DriverDailyDocument();
        receipt.setUserId(1001);
        receipt.setDriverDailyId(daily.getId());
        receipt.setDocumentType("Fuel receipt");
        receipt.setReferenceNumber("R-1");
        DriverDailyDocUtils.updateDriverDailyDocument(app, driver, receipt);
        // Deleting the document pulled in the first sync must remove it both on the server and
        // locally; the two null checks on documentId test each side.
        DriverDailyDocUtils.deleteDriverDailyDocument(app, driver, document);
        inspection.setCertifyMessage("Brakes adjusted");
        inspection.setRestState(RestState.DIRTY);
        new InspectionProvider(app).update2(inspection);
        SyncRequester.getInstance(app).requestInspectionSync(SyncRequestType.INCREMENTAL_SYNC, driver);
        // One wait covers every change and request made since the first sync.
        TestSession.idleUntil(() -> true);

        assertTrue(server.records("api_assets").stream().anyMatch(r -> r.contains("\"name\":\"Trailer 202\"")));
        assertTrue(server.record("api_driver_daily", dailyId).contains("BOL-8"));
        assertTrue(server.records("api_driver_calc").stream().anyMatch(r -> r.contains("<cycleResetTimestamp>")));
        assertTrue(server.records("api_eld_malfunction").stream().anyMatch(r -> r.contains("\"eventType\":\"DiagOther\"")));
        assertTrue(server.records("api_driver_history").stream().anyMatch(r -> r.contains("\"eventType\":\"DiagOther\"")));
        assertTrue(server.records("api_vbus").stream().anyMatch(r -> r.contains("<odometer>1300.0</odometer>") && r.contains("<userID>1001</userID>")));
        assertTrue(server.records("api_driver_daily_documents").stream().anyMatch(r -> r.contains("R-1") && r.contains("<driverDailyId>" + dailyId)));
        assertNull(server.record("api_driver_daily_documents", documentId));
        assertNull(new DriverDailyDocumentDao(app).findByServerId(documentId));
        assertTrue(server.records("api_inspections").stream().anyMatch(r -> r.contains("Brakes adjusted")));
        // No step here writes a Login event, so the test expects one from the driver's login to
        // have been pushed.
        assertTrue(server.records("api_driver_history").stream().anyMatch(r -> r.contains("\"eventType\":\"Login\"")));
    }
}

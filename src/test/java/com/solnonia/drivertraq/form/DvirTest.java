/*
 * Robolectric tests that drive the vehicle inspection screens end to end and check the stored and
 * synced results. Each test first calls login, which seeds the server responses through
 * TestSession, starts a StubServer and drains the login's Intents. It then opens
 * SelectFormTypeActivity or an activity from a captured Intent, clicks views, presses dialog
 * buttons and hands activity results back by hand. It checks inspections read back through
 * InspectionProvider and the posts recorded by the server. setUp must run first so a GPS fix
 * exists, and settle runs after each UI step so the main looper and the AsyncTask pool are drained
 * before anything is asserted.
 */
package com.solnonia.drivertraq.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.MediaStoreHost;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.perform.InspectAreasActivity;
import com.solnonia.vtlib.media.MediaReport;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.provider.forms.InspectionProvider;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Vehicle inspections as driver1 does them, from the inspection screen opened with the Intent the
 * HOS tile and the icon home use: started for a truck and trailer at the device's place,
 * performed, finished, certified and synced, listed, its forms edited, and locked on a certified
 * day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DvirTest.PlaceGeocoder.class, qualifiers = "w360dp-h2000dp")
public class DvirTest {

    /** The host's geocoding service: every position lies in Dallas, TX. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /** Set by a test: the service finds no place and answers null, as Android's may. */
        static boolean noPlace;

        /**
         * Ignores the coordinates and maxResults and builds one US address from only a locality
         * and an admin area; the inspection address asserted later is "Dallas, TX".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Dallas");
            address.setAdminArea("TX");
            // Answers null rather than an empty list when noPlace is set, so the app's handling of
            // a null answer is what the no-place test covers.
            return noPlace ? null : Collections.singletonList(address);
        }
    }

    /** The truck's form (Truck 101 links it on the stand-in) and a trailer form no asset links. */
    private static final String TRUCK_FORM = "{\"id\":4001,\"name\":\"Pre-trip inspection\",\"tag\":\"DVIR\",\"fields\":["
            + "{\"group\":\"Brakes\",\"name\":\"Service brakes\",\"type\":\"triStateItem\"},"
            + "{\"group\":\"Brakes\",\"name\":\"Parking brake\",\"type\":\"triStateItem\"},"
            + "{\"group\":\"Brakes\",\"name\":\"Pushrod stroke\",\"type\":\"decimalItem\"},"
            + "{\"group\":\"Lights\",\"name\":\"Head lamps\",\"type\":\"triStateItem\"}]}";
    /**
     * Form id 4002 is the id that associatesNewAssetWithForm expects in the new asset's formIds
     * once the "Trailer" category is picked.
     */
    private static final String TRAILER_FORM = "{\"id\":4002,\"name\":\"Trailer\",\"tag\":\"DVIR\",\"fields\":["
            + "{\"group\":\"Coupling\",\"name\":\"Kingpin\",\"type\":\"triStateItem\"}]}";

    /**
     * Set in setUp before each test; its services (location, package manager) are shadowed through
     * it.
     */
    private Application app;
    /**
     * Assigned only by login; the tests use it to read posted records and to count PDF requests.
     */
    private StubServer server;

    /**
     * The static noPlace flag is cleared before each test, so only a test that sets it after this
     * runs sees the geocoder find nothing.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlaceGeocoder.noPlace = false;
        // A GPS fix at latitude 32.78 and longitude -96.8, stamped with the current time; the
        // started inspection's latitude is asserted against 32.78.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.78);
        fix.setLongitude(-96.8);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /**
     * driver1's log today names Truck 101 and no trailer; the account shows "pass all"; when asked,
     * the day is certified, and this morning's certified inspection found the service brakes
     * defective, since repaired.
     */
    private void login(boolean certifiedDay, boolean inspected) {
        // Seeds the server's responses by endpoint key before the session logs in; api_forms is
        // seeded twice, and the tests later use both the truck's form and the trailer's form.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, s -> {
            // A true value for this property is what lets finishesCertifiesSyncsAndMakesPdf find
            // the pass-all button on each area row.
            s.put("api_account_properties", "{\"id\":5101,\"name\":\"account_prop_inspection_checkall_show\",\"value\":\"true\"}");
            s.put("api_forms", TRUCK_FORM);
            s.put("api_forms", TRAILER_FORM);
            // Trailer 201 lists no form ids, which is why hitching it leads to the LogFormDialog
            // form picker in the start and restore tests.
            s.put("api_assets", "{\"id\":2002,\"name\":\"Trailer 201\",\"externalId\":\"TR201\",\"assetType\":\"TRAILER\","
                    + "\"licensePlate\":\"TRL201\",\"vin\":\"\",\"formIds\":[],\"fields\":[]}");
            // Today's log in ServerLog.ZONE names Truck 101 and the trailer "None"; the inspection
            // screen's truck and trailer labels show these values, and certifiedDay decides
            // whether starting first asks to uncertify.
            s.put("api_driver_daily", "{\"userId\":1001,\"username\":\"driver1\",\"driverName\":\"Dana Driver\","
                    + "\"driverEmail\":\"driver1\",\"carrier\":\"Stand-in Freight\",\"date\":\"" + LocalDate.now(ServerLog.ZONE)
                    + "\",\"timeZone\":\"" + ServerLog.ZONE.getID() + "\",\"vehicleId\":[\"Truck 101\"],\"trailerId\":[\"None\"],"
                    + "\"certified\":" + certifiedDay + "}");
            // The seeded inspection fails the service brakes with HIGH severity, marked repaired
            // with the comment "New diaphragm"; certifiedDayLocksItsInspections expects that
            // repair to show on the next inspection.
            if (inspected) {
                // One hour after the start of today in the server zone, so the inspection counts
                // among today's listed inspections whatever the time of day the test runs.
                String begin = DateTime.now(ServerLog.ZONE).withTimeAtStartOfDay().plusHours(1).toString();
                s.put("api_inspections", "<assetInspection><userId>1001</userId><beginTime>" + begin + "</beginTime><endTime>"
                        + begin + "</endTime><status>CERTIFIED</status><inspectorType>DRIVER</inspectorType>"
                        + "<tripType>PRE_TRIP</tripType><truckId>Truck 101</truckId><trailerId>None</trailerId><items>"
                        + "<triStateItem><formName>Pre-trip inspection</formName><area>Brakes</area><item>Service brakes</item>"
                        + "<value>false</value><severity>HIGH</severity><repaired>true</repaired><repairComment>New diaphragm</repairComment>"
                        + "<equipmentId>2001</equipmentId><timestamp>" + begin + "</timestamp></triStateItem></items></assetInspection>");
            }
        });
        // Started after login so that its handle is available to the tests for reading what the
        // app posts.
        server = StubServer.start();
        // Empties the Intent queue of the home screen the login opened, so later calls to
        // nextIntent return only Intents that the test itself caused.
        while (TestSession.nextIntent() != null) {
            // the home screen the login opened
        }
    }

    /**
     * Covers the full start: switching the trailer, picking its form, choosing trip and inspector
     * types, and going on duty. The resulting inspection must carry the geocoded address, both
     * assets, and unanswered items from both forms plus the Finish area.
     */
    @Test
    public void startsInspectionForTruckAndTrailerWithItsAddress() {
        login(false, false);
        Activity screen = openInspectionScreen();
        assertEquals("Truck 101", text(screen, ViewIds.inspectionTruckIdTV));
        assertEquals("None", text(screen, ViewIds.inspectionTrailerIdTV));

        // The driver hitches Trailer 201, then picks the form its inspection uses.
        click(screen, ViewIds.btnSwitchTruck);
        // The switch dialog and the messages after it are found by fragment tag; dialog() fails
        // the test if the tag is not shown.
        DialogFragment switchTruck = dialog(screen, "switchTruckDialogFragment");
        select((Spinner) switchTruck.getDialog().findViewById(ViewIds.trailerNameSpinner), "Trailer 201");
        press(switchTruck, DialogInterface.BUTTON_POSITIVE);
        // The success message is dismissed first; only then is the form picker for the new trailer
        // looked up.
        press(dialog(screen, "SwitchSuccessfulMessage"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Trailer 201", text(screen, ViewIds.inspectionTrailerIdTV));
        ListView forms = (ListView) dialog(screen, "LogFormDialog").getDialog().findViewById(ViewIds.lvForms);
        // Builds a fresh row view from the adapter for the click, so that it works whether or not
        // the list has laid its rows out; position and id are both i.
        for (int i = 0; i < forms.getCount(); i++) {
            if ("Trailer".equals(((Form) forms.getItemAtPosition(i)).getName())) {
                forms.performItemClick(forms.getAdapter().getView(i, null, forms), i, i);
            }
        }
        settle();

        click(screen, ViewIds.postTripRB);
        click(screen, ViewIds.mechanicInspectorRB);
        click(screen, ViewIds.inspectionStartBtn);
        // Off duty today: the driver goes on duty for the inspection.
        press(dialog(screen, "ConfirmInspectVehicle"), DialogInterface.BUTTON_POSITIVE);

        // The start launches the areas screen; its inspectionId extra is the key used to load the
        // stored inspection.
        Intent areas = TestSession.nextIntent();
        assertEquals(InspectAreasActivity.class.getName(), areas.getComponent().getClassName());
        Inspection inspection = inspection(areas.getLongExtra("inspectionId", 0));
        assertEquals("Dallas, TX", inspection.getAddress());
        assertEquals(32.78, inspection.getLatitude(), 1e-9);
        assertEquals("Truck 101", inspection.getTruckId());
        assertEquals("Trailer 201", inspection.getTrailerId());
        // Two asset ids: the truck's and the hitched trailer's.
        assertEquals(2, inspection.getAssetIds().size());
        assertEquals(Inspection.TripType.POST_TRIP, inspection.getTripType());
        assertEquals(Inspection.InspectorType.MECHANIC, inspection.getInspectorType());
        assertEquals(Inspection.InspectionStatus.IN_PROGRESS, inspection.getStatus());
        // Unanswered items print "null" as their value; for example, the kingpin row reads
        // "Trailer|Coupling/Kingpin TRAILER null" followed by its severity, comment and photo
        // count.
        String items = describe(inspection);
        assertTrue(items, items.contains("Pre-trip inspection|Brakes/Service brakes VEHICLE null"));
        assertTrue(items, items.contains("Trailer|Coupling/Kingpin TRAILER null"));
        // Matched from the bar on, so the check holds whatever the Finish item's form name prints
        // as.
        assertTrue(items, items.contains("|Finish/General Comments"));
    }

    @Test
    public void startsInspectionWithItsPositionWhereTheGeocoderFindsNoPlace() {
        // Set after setUp and before the start, so the geocoder answers null when the address is
        // looked up; the address is then empty while the latitude is still stored.
        PlaceGeocoder.noPlace = true;
        login(false, false);
        Inspection inspection = inspection(startInspection().getLongExtra("inspectionId", 0));
        assertEquals("", inspection.getAddress());
        assertEquals(32.78, inspection.getLatitude(), 1e-9);
    }

    /**
     * Answers four items in different ways (pass, not applicable, a typed number, and a fail with
     * a photo, a comment and a severity), then checks each stored item and the Brakes row's count.
     */
    @Test
    public void performsItemsWithDefectPhotoAndComment() throws Exception {
        login(false, false);
        // With the camera feature reported, the item's camera button goes on to launch the capture
        // Intent.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers MediaStoreHost under the media store authority; the test writes the captured
        // image into its scanned file below.
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreHost.class).create(media);
        Intent start = startInspection();
        Activity areas = TestSession.start(start);
        settle();
        // The areas list with each area's items inline.
        ExpandableListView list = areas.findViewById(ViewIds.areaELV);
        // Groups 0 and 1 are Brakes and Lights; item rows are only children of the list while
        // their group is expanded.
        list.expandGroup(0);
        list.expandGroup(1);
        settle();
        // One tap passes the item and three taps mark it not applicable; for the numeric item, one
        // tap opens the number dialog that type() then fills.
        tap(itemRow(list, "Parking brake"), 1);
        tap(itemRow(list, "Head lamps"), 3);
        tap(itemRow(list, "Pushrod stroke"), 1);
        type(lastDialog(areas), "1.75");

        // A photo through the camera app, once the driver allows the camera.
        itemRow(list, "Service brakes").findViewById(ViewIds.btnCamera).performClick();
        // The camera Intent is only started once the permission request is granted.
        TestSession.grantRequestedPermissions(areas);
        Intent camera = shadowOf(areas).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An 8x8 JPEG at quality 80 is written before the result is delivered, and the result
        // carries no data Intent; the item ends up with one photo.
        try (OutputStream out = new FileOutputStream(MediaStoreHost.scanned)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(areas).receiveResult(camera, Activity.RESULT_OK, null);
        settle();

        // A comment through the media report screen, which hands back the report it was given.
        itemRow(list, "Service brakes").findViewById(ViewIds.btnComments).performClick();
        Intent reportScreen = shadowOf(areas).getNextStartedActivity();
        // The comments screen receives the report under the "mediaMessage" extra and returns it
        // under the same key; its title becomes the item's comment.
        MediaReport report = (MediaReport) reportScreen.getSerializableExtra("mediaMessage");
        report.setTitle("Air leak at the left chamber");
        shadowOf(areas).receiveResult(reportScreen, Activity.RESULT_OK, new Intent().putExtra("mediaMessage", report));
        settle();

        // The service brakes fail, with a high defect.
        tap(itemRow(list, "Service brakes"), 2);
        ((Spinner) itemRow(list, "Service brakes").findViewById(ViewIds.spnSeverity)).setSelection(2);
        settle();

        String performed = describe(inspection(start.getLongExtra("inspectionId", 0)));
        // Fields follow describe's order: value false, severity HIGH, the report title as comment,
        // and 1 photo.
        assertTrue(performed, performed.contains("Brakes/Service brakes VEHICLE false HIGH Air leak at the left chamber 1"));
        // The double space before 0 comes from an empty comment between two separators.
        assertTrue(performed, performed.contains("Brakes/Parking brake VEHICLE true NONE  0"));
        assertTrue(performed, performed.contains("Brakes/Pushrod stroke VEHICLE 1.75 NONE  0"));
        assertTrue(performed, performed.contains("Lights/Head lamps VEHICLE n/a NONE  0"));
        // All three Brakes items are answered, so the row reads "Done (3/3)".
        assertEquals("Done (3/3)", ((TextView) list.getChildAt(0).findViewById(ViewIds.insp_area_list_remaining)).getText().toString());
    }

    /**
     * The sw960dp qualifier selects the two-pane layout with the areaList and itemsList views;
     * here the first area's items open beside the list without an expand.
     */
    @Test
    @Config(qualifiers = "sw960dp-w960dp-h2000dp")
    public void tabletShowsItemsAndFinishBesideTheAreas() {
        login(false, false);
        Activity areas = TestSession.start(startInspection());
        settle();
        ListView areaList = areas.findViewById(ViewIds.areaList);
        // Brakes, Lights and the Finish area.
        assertEquals(3, areaList.getCount());
        // The first area's items open beside the list.
        ListView items = areas.findViewById(ViewIds.itemsList);
        tap(itemRow(items, "Parking brake"), 1);
        // After one of the three Brakes items is answered, the row reads "Open (2/3)", with two
        // still to do out of three.
        assertEquals("Open (2/3)", ((TextView) areaList.getChildAt(0).findViewById(ViewIds.insp_area_list_remaining)).getText().toString());
        // Position 2 is the Finish area, whose pane holds the finish button.
        areaList.performItemClick(areaList.getChildAt(2), 2, 2);
        settle();
        assertNotNull(areas.findViewById(ViewIds.btnFinish));
    }

    /**
     * Passes every item, fills the finish fields and the signature, then certifies. The inspection
     * must be CERTIFIED with a server id, and the synced record must hold the status, signature,
     * odometer and comment; one PDF must be posted.
     */
    @Test
    public void finishesCertifiesSyncsAndMakesPdf() {
        login(false, false);
        Intent start = startInspection();
        Activity areas = TestSession.start(start);
        settle();
        ExpandableListView list = areas.findViewById(ViewIds.areaELV);
        // Matches each area row by its name label and clicks its pass-all button, settling after
        // each so the list is current for the next area.
        for (String area : new String[] {"Brakes", "Lights"}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (area.contentEquals(((TextView) list.getChildAt(i).findViewById(ViewIds.insp_area_list_area_name)).getText())) {
                    list.getChildAt(i).findViewById(ViewIds.insp_pass_all).performClick();
                    settle();
                }
            }
        }
        // Expanding the last group, the Finish area, opens the finish screen rather than showing
        // rows; its Intent names the area "Finish".
        list.expandGroup(list.getExpandableListAdapter().getGroupCount() - 1);
        settle();
        Intent finishScreen = shadowOf(areas).getNextStartedActivity();
        assertEquals("Finish", finishScreen.getStringExtra("area"));
        Activity finish = TestSession.start(finishScreen);
        settle();
        // Four items across Brakes and Lights, all passed.
        assertEquals("4/4", text(finish, ViewIds.inspItemsInspectedTv));

        // Finish fields: the vehicle's condition, the odometer and a general comment.
        ViewGroup fields = finish.findViewById(ViewIds.customFieldContainer);
        finishField(fields, "Condition Satisfactory").performClick();
        ((EditText) finishField(fields, "Odometer")).setText("120345.5");
        ((EditText) finishField(fields, "General Comments")).setText("Trailer lights checked");
        settle();
        // The signature screen's result is a 40x20 PNG encoded as Base64 under
        // EXTRA_SIGNATURE_RESULT_KEY; the synced record is then expected to hold a signature
        // element.
        click(finish, ViewIds.btnChangeSignature);
        Intent sign = shadowOf(finish).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(finish).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("EXTRA_SIGNATURE_RESULT_KEY",
                Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
        settle();

        click(finish, ViewIds.btnFinish);
        press(dialog(finish, "CertifyLogDialog"), DialogInterface.BUTTON_POSITIVE);
        // Certifying finishes the screen only after work off the main thread, so the test waits on
        // isFinishing rather than a single settle.
        TestSession.idleUntil(finish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(finish).getResultCode());
        // The finish screen's result is handed back by hand, and the areas screen must close in
        // turn.
        shadowOf(areas).receiveResult(finishScreen, Activity.RESULT_OK, shadowOf(finish).getResultIntent());
        assertTrue(areas.isFinishing());

        Inspection inspection = inspection(start.getLongExtra("inspectionId", 0));
        assertEquals(Inspection.InspectionStatus.CERTIFIED, inspection.getStatus());
        assertTrue(inspection.getServerId() > 0);
        // The record is looked up by the server id assigned during the sync.
        String synced = server.record("api_inspections", inspection.getServerId());
        assertTrue(synced, synced.contains("<status>CERTIFIED</status>") && synced.contains("<signature>")
                && synced.contains("<value>120345.5</value>") && synced.contains("Trailer lights checked"));
        assertEquals(1, server.posted(StubServer.PDF).size());
    }

    /**
     * Exercises both editors. Areas: a typed duplicate gets the suffix "_1", an area is added from
     * the list, one is renamed and one is removed. Items: a typed duplicate gets the suffix "_1",
     * one is renamed and one is removed. The stored items must then match.
     */
    @Test
    public void editorsChangeAreasAndItems() {
        login(false, false);
        Intent start = startInspection();
        Activity editAreas = editAreas(start);
        ListView areaList = editAreas.findViewById(android.R.id.list);

        // A typed area whose name is taken gets a unique one; an area from the list; a rename; a removal.
        click(editAreas, ViewIds.btnAddAreaFromDialog);
        // Surrounding spaces are dropped before the name is compared, so " Brakes " collides with
        // Brakes and becomes Brakes_1, as the toast reports.
        type(lastDialog(editAreas), " Brakes ");
        assertEquals("Brakes already exists.  Changing to Brakes_1", ShadowToast.getTextOfLatestToast());
        click(editAreas, ViewIds.btnAddAreaFromList);
        // The first option in the list dialog adds the Cab area, which the later check finds
        // holding an item named item_1.
        ListView options = ((AlertDialog) lastDialog(editAreas).getDialog()).getListView();
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        settle();
        row(areaList, ViewIds.txtAreaDescription, "Lights").findViewById(ViewIds.btnEditAreaName).performClick();
        settle();
        type(lastDialog(editAreas), "Lamps");
        row(areaList, ViewIds.txtAreaDescription, "Brakes_1").findViewById(ViewIds.btnRemoveArea).performClick();
        settle();
        // Removing an area asks for confirmation first.
        press(lastDialog(editAreas), DialogInterface.BUTTON_POSITIVE);
        // Brakes and Lights, plus Brakes_1 and Cab, then less Brakes_1, leave three rows: Brakes,
        // Lamps and Cab; the Finish area is not among them.
        assertEquals(3, areaList.getCount());

        // The Brakes area's items: one typed (its name taken), one renamed, one removed.
        row(areaList, ViewIds.txtAreaDescription, "Brakes").findViewById(ViewIds.btnLaunchEditItemsActivity).performClick();
        settle();
        Activity editItems = TestSession.start(shadowOf(editAreas).getNextStartedActivity());
        settle();
        ListView itemList = editItems.findViewById(android.R.id.list);
        click(editItems, ViewIds.btnAddItemFromDialog);
        // "Parking brake" is taken, so the new item is stored as "Parking brake_1".
        type(lastDialog(editItems), "Parking brake");
        row(itemList, ViewIds.txtItemDescription, "Service brakes").findViewById(ViewIds.btnEditItemName).performClick();
        settle();
        type(lastDialog(editItems), "Brake lines");
        row(itemList, ViewIds.txtItemDescription, "Parking brake").findViewById(ViewIds.btnRemoveItem).performClick();
        settle();
        press(lastDialog(editItems), DialogInterface.BUTTON_POSITIVE);
        // Three items to start, plus Parking brake_1, less the original Parking brake, gives 3.
        assertEquals(3, itemList.getCount());

        String edited = describe(inspection(start.getLongExtra("inspectionId", 0)));
        assertTrue(edited, edited.contains("Pre-trip inspection|Brakes/Brake lines"));
        // The typed item is matched from the bar on, with no form name in front of it.
        assertTrue(edited, edited.contains("|Brakes/Parking brake_1"));
        assertTrue(edited, edited.contains("Pre-trip inspection|Lamps/Head lamps"));
        assertTrue(edited, edited.contains("|Cab/item_1"));
        // The trailing space in "Brakes/Parking brake " keeps this check from matching "Parking
        // brake_1".
        assertFalse(edited, edited.contains("Brakes/Parking brake ") || edited.contains("Brakes_1") || edited.contains("Lights"));
    }

    /**
     * Renaming Lights to the taken name Brakes yields Brakes_1: the row count is unchanged, and
     * the moved item keeps its area apart from the Brakes items.
     */
    @Test
    public void renamingAnAreaToATakenNameKeepsBothAreas() {
        login(false, false);
        Intent start = startInspection();
        Activity editAreas = editAreas(start);
        ListView areaList = editAreas.findViewById(android.R.id.list);
        int count = areaList.getCount();

        row(areaList, ViewIds.txtAreaDescription, "Lights").findViewById(ViewIds.btnEditAreaName).performClick();
        settle();
        type(lastDialog(editAreas), "Brakes");
        assertEquals("Brakes already exists.  Changing to Brakes_1", ShadowToast.getTextOfLatestToast());
        assertEquals(count, areaList.getCount());
        String edited = describe(inspection(start.getLongExtra("inspectionId", 0)));
        assertTrue(edited, edited.contains("|Brakes_1/Head lamps") && edited.contains("|Brakes/Service brakes"));
    }

    /**
     * On a certified day, starting asks to uncertify, and the certified inspection cannot be
     * removed and opens behind a cover. Uncertifying it through the cover also uncertifies the
     * day, so the next start only asks to go on duty and shows the earlier repair.
     */
    @Test
    public void certifiedDayLocksItsInspections() {
        login(true, true);
        Activity screen = openInspectionScreen();
        // Starting asks to uncertify the day first; declining starts nothing.
        click(screen, ViewIds.inspectionStartBtn);
        press(dialog(screen, "ConfirmUncertifyDialog"), DialogInterface.BUTTON_NEGATIVE);
        // Declining the prompt launches no areas screen.
        assertNull(TestSession.nextIntent());
        ListView inspections = screen.findViewById(android.R.id.list);
        assertEquals(1, inspections.getCount());
        // For the certified row, remove is disabled while email stays enabled.
        PopupMenu menu = overflow(inspections, 0);
        assertFalse(menu.getMenu().findItem(ViewIds.remove).isEnabled());
        assertTrue(menu.getMenu().findItem(ViewIds.email).isEnabled());

        // The certified inspection opens covered; the cover asks to uncertify it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(ViewIds.view));
        Intent view = TestSession.nextIntent();
        Activity areas = TestSession.start(view);
        settle();
        ExpandableListView list = areas.findViewById(ViewIds.areaELV);
        list.expandGroup(0);
        settle();
        View cover = itemRow(list, "Service brakes").findViewById(ViewIds.uncertifyOverlay);
        assertEquals(View.VISIBLE, cover.getVisibility());
        cover.performClick();
        settle();
        press(dialog(areas, "UnCertifyInspectionDialog"), DialogInterface.BUTTON_POSITIVE);
        // Confirming the uncertify dialog returns the stored inspection to IN_PROGRESS.
        assertEquals(Inspection.InspectionStatus.IN_PROGRESS, inspection(view.getLongExtra("inspectionId", 0)).getStatus());

        // Uncertifying it uncertified the day: a new inspection may start, showing the repair.
        click(screen, ViewIds.inspectionStartBtn);
        // No uncertify prompt appears this time; only the on-duty confirmation.
        press(dialog(screen, "ConfirmInspectVehicle"), DialogInterface.BUTTON_POSITIVE);
        Activity next = TestSession.start(TestSession.nextIntent());
        settle();
        list = next.findViewById(ViewIds.areaELV);
        list.expandGroup(0);
        settle();
        View brakes = itemRow(list, "Service brakes");
        // The repair panel, the "repaired" label and the repair notes on the new inspection all
        // come from the seeded inspection's service brakes item.
        assertEquals(View.VISIBLE, brakes.findViewById(ViewIds.llRepairUpdate).getVisibility());
        assertEquals(app.getString(ResourceIds.repaired_made), ((TextView) brakes.findViewById(ViewIds.lblRepairStatus)).getText().toString());
        assertEquals("New diaphragm", ((TextView) brakes.findViewById(ViewIds.lblRepairNotes)).getText().toString());
    }

    /**
     * The PDF service is set to answer 500 once, and the screen saves its state before the answer
     * arrives; the error dialog must still be shown, and dialog() asserts that it is.
     */
    @Test
    public void aPdfThatFailsAfterTheScreenSavedItsStateShowsItsError() {
        login(false, true);
        ActivityController<SelectFormTypeActivity> controller = openInspectionScreenController();
        Activity screen = controller.get();
        StubServer.failNext(StubServer.PDF, 500);
        PopupMenu menu = overflow(screen.findViewById(android.R.id.list), 0);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(ViewIds.email));
        // The driver leaves the app before the PDF service answers.
        controller.pause().stop().saveInstanceState(new Bundle());
        settle();
        dialog(screen, "PdfErrorDialog");
    }

    /**
     * Saves the screen's state with the form picker open, then builds a new activity from that
     * bundle and the same Intent; the picker must not come back.
     */
    @Test
    public void aFormPickerRestoredAfterTheProcessEndedCloses() {
        login(false, false);
        ActivityController<SelectFormTypeActivity> controller = openInspectionScreenController();
        Activity screen = controller.get();
        click(screen, ViewIds.btnSwitchTruck);
        DialogFragment switchTruck = dialog(screen, "switchTruckDialogFragment");
        select((Spinner) switchTruck.getDialog().findViewById(ViewIds.trailerNameSpinner), "Trailer 201");
        press(switchTruck, DialogInterface.BUTTON_POSITIVE);
        press(dialog(screen, "SwitchSuccessfulMessage"), DialogInterface.BUTTON_POSITIVE);
        dialog(screen, "LogFormDialog");

        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        // A separate activity instance set up from the saved bundle, as after the process ended.
        Activity restored = TestSession.build(screen.getClass(), screen.getIntent()).setup(saved).get();
        settle();
        assertNull(restored.getFragmentManager().findFragmentByTag("LogFormDialog"));
    }

    /**
     * Email sends today's certified inspection as one attachment after one PDF request. A newly
     * started inspection appears at the top of the list, can be removed but not emailed, and
     * deleting it leaves its stored row marked DELETING.
     */
    @Test
    public void listsTodaysInspectionsToEmailAndDelete() {
        login(false, true);
        Activity screen = openInspectionScreen();
        ListView inspections = screen.findViewById(android.R.id.list);
        assertEquals(1, inspections.getCount());
        PopupMenu menu = overflow(inspections, 0);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(ViewIds.email));
        // The PDF is fetched before the mail is sent, so the test waits until an activity is
        // started.
        TestSession.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The started activity wraps the mail Intent under EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(1, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(1, server.posted(StubServer.PDF).size());

        // A second inspection, started and then deleted from the list.
        click(screen, ViewIds.inspectionStartBtn);
        press(dialog(screen, "ConfirmInspectVehicle"), DialogInterface.BUTTON_POSITIVE);
        // Starting from the list screen adds the new inspection to the list that stays open, at
        // row 0 as the next checks show.
        long started = TestSession.nextIntent().getLongExtra("inspectionId", 0);
        assertEquals(2, inspections.getCount());
        menu = overflow(inspections, 0);
        assertTrue(menu.getMenu().findItem(ViewIds.remove).isEnabled());
        assertFalse(menu.getMenu().findItem(ViewIds.email).isEnabled());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(ViewIds.remove));
        settle();
        press(lastDialog(screen), DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(ResourceIds.insp_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, inspections.getCount());
        // The list drops the inspection, but its stored row remains with rest state DELETING.
        assertEquals(RestState.DELETING, inspection(started).getRestState());
    }

    /**
     * A new asset named "truck 101" is rejected because Truck 101 exists, so the name comparison
     * ignores case. A new Trailer 202 is then tied to the Trailer form, and the posted asset must
     * carry form id 4002.
     */
    @Test
    public void associatesNewAssetWithForm() {
        login(false, false);
        Activity screen = openInspectionScreen();
        click(screen, ViewIds.assignCategoriesBtn);
        DialogFragment associate = dialog(screen, "AssetAssociationDialog");
        newAsset(screen, associate, "truck 101", "T999");
        assertEquals("Creation of new equipment entry failed. An entry with the name 'truck 101' already exists",
                ShadowToast.getTextOfLatestToast());
        newAsset(screen, associate, "Trailer 202", "TR202");
        select((Spinner) associate.getDialog().findViewById(ViewIds.association_category_spinner), "Trailer");
        select((Spinner) associate.getDialog().findViewById(ViewIds.association_asset_spinner), "Trailer 202");
        press(associate, DialogInterface.BUTTON_POSITIVE);
        // Joins every body posted to api_assets so the checks hold whichever post carried the
        // association.
        String sent = String.join("", server.posted("api_assets"));
        assertTrue(sent, sent.contains("\"name\":\"Trailer 202\"") && sent.contains("\"formIds\":[4002]"));
    }

    // ---------------------------------------------------------------- helpers

    /** The inspection screen, opened with the Intent the HOS tile and the icon home use. */
    private Activity openInspectionScreen() {
        return openInspectionScreenController().get();
    }

    /** The inspection screen, with the controller that moves it through its life. */
    private ActivityController<SelectFormTypeActivity> openInspectionScreenController() {
        // setup() takes the activity through create, start and resume before the settle lets its
        // loaders finish.
        ActivityController<SelectFormTypeActivity> controller = TestSession.build(SelectFormTypeActivity.class,
                new Intent(app, SelectFormTypeActivity.class)).setup();
        settle();
        return controller;
    }

    /** Starts an inspection of the truck from the inspection screen; returns the areas screen's Intent. */
    private Intent startInspection() {
        // Presses only ConfirmInspectVehicle, so it applies only when the day is not certified; on
        // a certified day ConfirmUncertifyDialog appears instead.
        Activity screen = openInspectionScreen();
        click(screen, ViewIds.inspectionStartBtn);
        press(dialog(screen, "ConfirmInspectVehicle"), DialogInterface.BUTTON_POSITIVE);
        return TestSession.nextIntent();
    }

    private Inspection inspection(long id) {
        // Reads the inspection back from storage by local id, so the assertions see what the
        // screens saved, not what they show.
        return (Inspection) new InspectionProvider(app).findById(id);
    }

    /** One line per item: form|area/item, equipment, value, severity, comment, number of photos. */
    private static String describe(Inspection inspection) {
        // For example, a passed parking brake with no comment and no photos reads "Pre-trip
        // inspection|Brakes/Parking brake VEHICLE true NONE  0".
        StringBuilder items = new StringBuilder();
        for (InspectionItem item : inspection.getInspectionItems()) {
            items.append(item.getFormName()).append('|').append(item.getArea()).append('/').append(item.getItem())
                    .append(' ').append(item.getEquipmentType()).append(' ').append(item.getValue())
                    .append(' ').append(item.getDefectSeverity()).append(' ').append(item.getComments())
                    .append(' ').append(item.getMedia().size()).append('\n');
        }
        return items.toString();
    }

    /**
     * Runs the main looper, the background loaders and tasks and the host's syncs until all rest;
     * the clock moves past the screens' click guards.
     */
    private static void settle() {
        // Stops only after two passes in a row find both the pool and the main looper idle,
        // because one quiet pass can be followed by background work posting more to the main
        // thread.
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        int quiet = 0;
        while (quiet < 2) {
            TestSession.idleUntil(DvirTest::backgroundIdle);
            // Each pass moves the main looper's clock 500 ms, which also lets time-based click
            // guards expire between actions.
            main.idleFor(Duration.ofMillis(500));
            quiet = backgroundIdle() && main.isIdle() ? quiet + 1 : 0;
            try {
                // A short real-time pause gives background threads a chance to post before
                // idleness is checked again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean backgroundIdle() {
        // AsyncTask's shared pool; it is idle when no thread is running and nothing is queued.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Each click settles, so the next lookup sees the dialogs and screens it caused.
        activity.findViewById(id).performClick();
        settle();
    }

    private static DialogFragment dialog(Activity activity, String tag) {
        // Looked up by tag in the framework fragment manager; the assertion names the tag when it
        // is absent.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog;
    }

    private static DialogFragment lastDialog(Activity activity) {
        DialogFragment last = null;
        // Keeps the last DialogFragment in the manager's list, the one the tests treat as the
        // newest dialog.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                last = (DialogFragment) f;
            }
        }
        assertNotNull("no dialog shown", last);
        return last;
    }

    private static void press(DialogFragment dialog, int which) {
        TestSession.press(dialog, which);
        settle();
    }

    /** Types into the dialog's text field and confirms. */
    private static void type(DialogFragment input, String text) {
        // Fills the first EditText in the dialog's window and then presses the positive button.
        editText(input.getDialog().getWindow().getDecorView()).setText(text);
        press(input, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search; it returns null when the tree holds no EditText.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // The instanceof check is part of the loop condition, so a leaf that is not an EditText
        // ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Searches only the rows currently laid out as children; the tall screen qualifier on the
     * class keeps every row on screen.
     */
    private static View row(ListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(textId)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /**
     * Skips children without an item name label, such as group headers; it throws rather than
     * returning null.
     */
    private static View itemRow(ListView list, String item) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(ViewIds.lblSubItemName);
            if (name != null && item.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(item + " not shown");
    }

    /**
     * Taps the item's editor button: a pass/fail/NA button passes once, fails twice and is not
     * applicable thrice; a number's edit button opens its dialog.
     */
    private static void tap(View itemRow, int times) {
        // The item's editor is the first child of its container: a pass/fail/NA button or a
        // number's edit button.
        View button = ((ViewGroup) itemRow.findViewById(ViewIds.editorContainer)).getChildAt(0);
        for (int i = 0; i < times; i++) {
            button.performClick();
        }
        settle();
    }

    /**
     * Returns the first child of the matching field's value editor, the view that the finish test
     * clicks or types into.
     */
    private static View finishField(ViewGroup fields, String name) {
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (name.contentEquals(((TextView) fields.getChildAt(i).findViewById(ViewIds.fieldName)).getText())) {
                return ((ViewGroup) fields.getChildAt(i).findViewById(ViewIds.fieldValueEditor)).getChildAt(0);
            }
        }
        throw new AssertionError(name + " not a finish field");
    }

    private static PopupMenu overflow(ListView inspections, int row) {
        inspections.getChildAt(row).findViewById(ViewIds.inspectionOverflowMenuBtn).performClick();
        // Returns the popup that the button's click opened most recently.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void newAsset(Activity screen, DialogFragment associate, String name, String externalId) {
        // Opens NewAssetDialog from the association dialog, fills in the name and external id, and
        // confirms; a name clash shows up only as a toast.
        associate.getDialog().findViewById(ViewIds.newAssetBtn).performClick();
        settle();
        DialogFragment newAsset = dialog(screen, "NewAssetDialog");
        ((TextView) newAsset.getDialog().findViewById(ViewIds.assetNameText)).setText(name);
        ((TextView) newAsset.getDialog().findViewById(ViewIds.assetIdText)).setText(externalId);
        press(newAsset, DialogInterface.BUTTON_POSITIVE);
    }

    private static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            Object entry = spinner.getItemAtPosition(i);
            // Entries that are not Forms are cast to Asset; if several match, the last match stays
            // selected.
            if (name.equals(entry instanceof Form ? ((Form) entry).getName() : ((Asset) entry).getName())) {
                spinner.setSelection(i);
            }
        }
        settle();
    }

    /** Starts the inspection's areas screen and opens its area editor from the menu. */
    private static Activity editAreas(Intent start) {
        Activity areas = TestSession.start(start);
        settle();
        // Opens the area editor through the options menu, then starts it from the Intent the areas
        // screen launched.
        shadowOf(areas).clickMenuItem(ViewIds.actionInspEditAreas);
        Activity editAreas = TestSession.start(shadowOf(areas).getNextStartedActivity());
        settle();
        return editAreas;
    }
}

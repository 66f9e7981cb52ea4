/*
 * Checks that the home tiles follow both user preferences and device features, then that each
 * visible tile opens its screen. Location is turned off, camera and panic on, while the device
 * reports no camera but does report telephony. Of the twelve tile containers exactly as many must
 * be visible as the map lists, and each mapped button is clicked and its intent checked in map
 * order. Turning the camera feature on and cycling pause/resume must then show the camera tile.
 */
package com.solnonia.hvat.main_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.solnonia.drivertraq.form.SelectFormTypeActivity;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hvat.alerts.AlertActivity;
import com.solnonia.hvat.asset.lastreport.AssetActivity;
import com.solnonia.hvat.asset.map.AssetMapActivity;
import com.solnonia.hvat.jobsite.JobSiteListActivity;
import com.solnonia.hvat.message.main.MessageActivity;
import com.solnonia.hvat.mileage.MileageActivity;
import com.solnonia.hvat.workorder.WorkOrderListActivity;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tilesFollowSettingsAndDeviceAndOpenTheirScreens() {
        TestSession.login(TestSession.MANAGER, TestSession.MANAGER_PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        IUserPreferences prefs = AccountSessionManager.getInstance(app).getActiveAccount().getUserPrefs();
        prefs.setShowLocationActivity(false);
        prefs.setShowCameraActivity(true);
        prefs.setShowPanicActivity(true);
        // With the camera preference on but no camera feature, the camera tile must stay hidden.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A user without driver logs lands on the icon home.
        Intent start = TestSession.nextIntent();
        // After login a user without driver logs is sent to MainActivity.
        assertEquals(MainActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<MainActivity> controller = TestSession.build(MainActivity.class, start).setup();
        MainActivity home = controller.get();

        // LinkedHashMap keeps insertion order, so clicks happen in this order and each intent is
        // taken by nextIntent before the next click.
        Map<Integer, Class<?>> shown = new LinkedHashMap<>();
        shown.put(ViewIds.alert_button, AlertActivity.class);
        shown.put(ViewIds.asset_button, AssetActivity.class);
        shown.put(ViewIds.insp_button, SelectFormTypeActivity.class);
        shown.put(ViewIds.jobsite_button, JobSiteListActivity.class);
        shown.put(ViewIds.map_button, AssetMapActivity.class);
        // The panic tile opens MessageActivity.
        shown.put(ViewIds.panic_button, MessageActivity.class);
        shown.put(ViewIds.mileage_button, MileageActivity.class);
        shown.put(ViewIds.workorder_button, WorkOrderListActivity.class);
        int[] tiles = {ViewIds.select_alert_activity, ViewIds.select_asset_activity, ViewIds.select_camera_activity,
                ViewIds.select_command_alkon_activity, ViewIds.select_driverlogs_activity, ViewIds.select_insp_activity,
                ViewIds.select_jobsite_activity, ViewIds.select_location_activity, ViewIds.select_map_activity,
                ViewIds.select_panic_activity, ViewIds.select_mileage_activity, ViewIds.select_workorder_activity};
        int visible = 0;
        for (int tile : tiles) {
            // Counts visible containers among all twelve, so any extra visible tile fails the size
            // check below.
            visible += home.findViewById(tile).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(shown.size(), visible);
        for (Map.Entry<Integer, Class<?>> tile : shown.entrySet()) {
            View button = home.findViewById(tile.getKey());
            // The mapped id is the button; its parent is the tile container whose visibility the
            // preferences control.
            assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
            assertOpens(home, button, tile.getValue());
        }

        // A camera appears on the device: the tile shows on the next resume and opens the camera screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Feature flags are read on resume, so the pause/resume cycle is what makes the camera
        // tile appear.
        controller.pause().resume();
        assertEquals(View.VISIBLE, home.findViewById(ViewIds.select_camera_activity).getVisibility());
        assertOpens(home, home.findViewById(ViewIds.camera_icon), CameraActivity.class);
    }

    /**
     * Checks only the component of the next started intent; the target activity itself is never
     * created.
     */
    private static void assertOpens(Activity home, View tile, Class<?> screen) {
        tile.performClick();
        Intent intent = TestSession.nextIntent();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}

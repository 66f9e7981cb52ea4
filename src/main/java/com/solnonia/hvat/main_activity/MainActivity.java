/*
 * Home screen that launches the app's feature screens. onCreate loads the layout and routes clicks
 * on twelve icon-and-button pairs to this activity's onClick, which matches the clicked view's id
 * and starts the matching activity, or opens the drawer activity for the driver logs pair. Every
 * resume re-reads user preferences, plus camera and telephony support, to show or hide each
 * feature's container view.
 */
package com.solnonia.hvat.main_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solnonia.drivertraq.form.SelectFormTypeActivity;
import com.solnonia.hvat.alerts.AlertActivity;
import com.solnonia.hvat.asset.lastreport.AssetActivity;
import com.solnonia.hvat.asset.map.AssetMapActivity;
import com.solnonia.hvat.commandalkon.CmdMainActivity;
import com.solnonia.hvat.jobsite.JobSiteListActivity;
import com.solnonia.hvat.location.LocationActivity;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.hvat.message.main.MessageActivity;
import com.solnonia.hvat.mileage.MileageActivity;
import com.solnonia.hvat.workorder.WorkOrderListActivity;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.camera.CameraActivity;
import com.solnonia.vtlib.util.DeviceFeatures;
import com.solnonia.vtlib.util.VtActivity;

/**
 * Acts as the single click listener for all twenty-four views, so a new entry needs an id pair in
 * onClick as well as registration in onCreate.
 */
public class MainActivity extends VtActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the top screen, so the action bar shows no up arrow and its home button is
        // disabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null and fail on setOnClickListener.
        setContentView(LayoutIds.activity_main);

        // Get references to buttons and their corresponding icons
        View alertIcon = findViewById(ViewIds.alert_icon);
        View alertButton = findViewById(ViewIds.alert_button);
        View assetIcon = findViewById(ViewIds.asset_icon);
        View assetButton = findViewById(ViewIds.asset_button);
        View cameraIcon = findViewById(ViewIds.camera_icon);
        View cameraButton = findViewById(ViewIds.camera_button);
        View commandAlkonIcon = findViewById(ViewIds.command_alkon_icon);
        View commandAlkonButton = findViewById(ViewIds.command_alkon_button);
        View drivertraqIcon = findViewById(ViewIds.drivertraq_icon);
        View drivertraqButton = findViewById(ViewIds.drivertraq_button);
        View inspIcon = findViewById(ViewIds.insp_icon);
        View inspButton = findViewById(ViewIds.insp_button);
        View jobsiteIcon = findViewById(ViewIds.jobsite_icon);
        View jobsiteButton = findViewById(ViewIds.jobsite_button);
        View locationIcon = findViewById(ViewIds.location_icon);
        View locationButton = findViewById(ViewIds.location_button);
        View mapIcon = findViewById(ViewIds.map_icon);
        View mapButton = findViewById(ViewIds.map_button);
        View mileageIcon = findViewById(ViewIds.mileage_icon);
        View mileageButton = findViewById(ViewIds.mileage_button);
        View panicIcon = findViewById(ViewIds.panic_icon);
        View panicButton = findViewById(ViewIds.panic_button);
        View workorderIcon = findViewById(ViewIds.workorder_icon);
        View workorderButton = findViewById(ViewIds.workorder_button);

        // Register "this" as the onclick handler of each button and icon
        assetIcon.setOnClickListener(this);
        assetButton.setOnClickListener(this);
        alertIcon.setOnClickListener(this);
        alertButton.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        commandAlkonIcon.setOnClickListener(this);
        commandAlkonButton.setOnClickListener(this);
        drivertraqIcon.setOnClickListener(this);
        drivertraqButton.setOnClickListener(this);
        inspIcon.setOnClickListener(this);
        inspButton.setOnClickListener(this);
        jobsiteIcon.setOnClickListener(this);
        jobsiteButton.setOnClickListener(this);
        locationIcon.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        mapIcon.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        mileageIcon.setOnClickListener(this);
        mileageButton.setOnClickListener(this);
        panicButton.setOnClickListener(this);
        panicIcon.setOnClickListener(this);
        workorderButton.setOnClickListener(this);
        workorderIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Icon and button of a pair lead to the same screen; an id outside the twelve pairs is
        // ignored.
        int id = v.getId();

        if (id == ViewIds.alert_icon || id == ViewIds.alert_button) {
            startActivity(new Intent(this, AlertActivity.class));
        } else if (id == ViewIds.asset_icon || id == ViewIds.asset_button) {
            startActivity(new Intent(this, AssetActivity.class));
        } else if (id == ViewIds.camera_icon || id == ViewIds.camera_button) {
            startActivity(new Intent(this, CameraActivity.class));
        } else if (id == ViewIds.command_alkon_icon || id == ViewIds.command_alkon_button) {
            startActivity(new Intent(this, CmdMainActivity.class));
        } else if (id == ViewIds.drivertraq_icon || id == ViewIds.drivertraq_button) {
            // Driver logs open the drawer activity through onManualRequested instead of a plain
            // startActivity, so task flags can be set.
            onManualRequested();
        } else if (id == ViewIds.insp_icon || id == ViewIds.insp_button) {
            startActivity(new Intent(this, SelectFormTypeActivity.class));
        } else if (id == ViewIds.jobsite_icon || id == ViewIds.jobsite_button) {
            startActivity(new Intent(this, JobSiteListActivity.class));
        } else if (id == ViewIds.location_icon || id == ViewIds.location_button) {
            startActivity(new Intent(this, LocationActivity.class));
        } else if (id == ViewIds.map_icon || id == ViewIds.map_button) {
            startActivity(new Intent(this, AssetMapActivity.class));
        } else if (id == ViewIds.panic_icon || id == ViewIds.panic_button) {
            // The panic pair opens the message screen; its container is shown only on devices with
            // telephony.
            startActivity(new Intent(this, MessageActivity.class));
        } else if (id == ViewIds.mileage_icon || id == ViewIds.mileage_button) {
            startActivity(new Intent(this, MileageActivity.class));
        } else if (id == ViewIds.workorder_icon || id == ViewIds.workorder_button) {
            startActivity(new Intent(this, WorkOrderListActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run on every resume, not just on create, so preference changes made in other screens
        // take effect when the user returns.
        onScanRequested();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Each feature's container view is shown when its user preference is on and set to GONE
     * otherwise, so hidden entries take no layout space.
     */
    private void onScanRequested() {
        boolean showAlerts = getUserPrefs().showAlertsActivity();
        // The select_* ids name container views, separate from the icon and button ids registered
        // for clicks.
        findViewById(ViewIds.select_alert_activity).setVisibility(showAlerts ? View.VISIBLE : View.GONE);

        boolean showAssets = getUserPrefs().showAssetsActivity();
        findViewById(ViewIds.select_asset_activity).setVisibility(showAssets ? View.VISIBLE : View.GONE);

        // Camera also requires the device to have a camera: the preference alone does not show it.
        boolean showCamera = getUserPrefs().showCameraActivity() && DeviceFeatures.hasCamera(this);
        findViewById(ViewIds.select_camera_activity).setVisibility(showCamera ? View.VISIBLE : View.GONE);

        boolean showCommandAlkon = getUserPrefs().showCommandAlkonActivity();
        findViewById(ViewIds.select_command_alkon_activity).setVisibility(showCommandAlkon ? View.VISIBLE : View.GONE);

        boolean showDrivertraq = getUserPrefs().showDriverLogs();
        findViewById(ViewIds.select_driverlogs_activity).setVisibility(showDrivertraq ? View.VISIBLE : View.GONE);

        boolean showInspection = getUserPrefs().showInspActivity();
        findViewById(ViewIds.select_insp_activity).setVisibility(showInspection ? View.VISIBLE : View.GONE);

        boolean showJobSite = getUserPrefs().showJobSiteActivity();
        findViewById(ViewIds.select_jobsite_activity).setVisibility(showJobSite ? View.VISIBLE : View.GONE);

        boolean showLocation = getUserPrefs().showLocationActivity();
        findViewById(ViewIds.select_location_activity).setVisibility(showLocation ? View.VISIBLE : View.GONE);

        boolean showMap = getUserPrefs().showMapActivity();
        findViewById(ViewIds.select_map_activity).setVisibility(showMap ? View.VISIBLE : View.GONE);

        // Panic likewise needs telephony support on the device.
        boolean showPanic = getUserPrefs().showPanicActivity() && DeviceFeatures.hasTelephony(this);
        findViewById(ViewIds.select_panic_activity).setVisibility(showPanic ? View.VISIBLE : View.GONE);

        boolean showMileage = getUserPrefs().showMileageActivity();
        findViewById(ViewIds.select_mileage_activity).setVisibility(showMileage ? View.VISIBLE : View.GONE);

        boolean showWorkOrder = getUserPrefs().showWorkOrderActivity();
        findViewById(ViewIds.select_workorder_activity).setVisibility(showWorkOrder ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The superclass builds the menu; here its refresh item is hidden, and returning true
        // keeps the menu shown.
        MenuItem refreshItem = menu.findItem(ViewIds.menu_refresh);
        refreshItem.setVisible(false);

        return true;
    }

    private void onManualRequested() {
        Intent intent = new Intent(this, MainActivityDrawer.class);
        // CLEAR_TOP clears any activities above an existing drawer activity in the task, so
        // repeated taps do not pile copies above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    // Move to the background instead of exiting the activity
    @Override
    public void onBackPressed() {
        // Passing true lets this work even when this activity is not the root of its task; the
        // activity is not finished.
        moveTaskToBack(true);
    }
}

/*
 * Checks the equipment list end to end. The test logs in with a user record that grants the
 * asset-admin role, goes from the drawer through driver options and the switch-truck dialog to
 * EquipmentActivity, and then creates, edits and deletes assets through tagged dialogs. The
 * helpers flatten list rows into single strings so that whole-list assertions read as text. A
 * StubServer started after login receives the changes, which are checked once the equipment screen
 * is paused.
 */
package com.solnonia.drivertraq.switchtruck;

import static com.solnonia.drivertraq.ServerLog.jun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.drivertraq.driver_options.DriverOptionActivity;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.ServiceSession;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The equipment list an asset admin opens with the switch-truck dialog's Manage button.
 */
@RunWith(RobolectricTestRunner.class)
public class EquipmentTest {
    /** driver1 as the stand-in's user list holds it, made an asset admin. */
    private static final String ASSET_ADMIN = "{\"id\":1001,\"email\":\"driver1@fleet.example\",\"firstName\":\"Dana\","
            + "\"lastName\":\"Driver\",\"roles\":[{\"name\":\"ROLE_DRIVER\"},{\"name\":\"ROLE_ASSET_ADMIN\"}]}";

    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    /**
     * Advances the main looper by 600 ms before each click and drains pending work after it.
     * Consecutive taps are therefore spaced in time, and each tap's results are in place before
     * the next assertion.
     */
    private static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
        TestSession.idle();
    }

    /** The Intent of the next activity of that class the app asked for. */
    private static Intent started(Class<?> activity) {
        Intent started = ServiceSession.find(ServiceSession.startedActivities(), activity);
        // A failure here names the activity that was never requested, instead of surfacing later
        // as a null pointer.
        assertNotNull("not started: " + activity, started);
        return started;
    }

    private static AlertDialog dialog(Activity screen, String tag) {
        // Throws NullPointerException if no fragment has the tag, and ClassCastException if its
        // dialog is not a support AlertDialog.
        return (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The rows of the equipment list: name, type, VIN and plate. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row, so rows can be read without
            // the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Fields are joined by single spaces, so an empty VIN leaves two spaces in a row, as
            // in "Trailer 201 Trailer  TRL201".
            rows.add(text(row, ViewIds.equipmentNameTv) + " " + text(row, ViewIds.equipmentTypeTv) + " "
                    + text(row, ViewIds.vinTv) + " " + text(row, ViewIds.licensePlateTv));
        }
        return rows;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, ViewIds.equipmentNameTv).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void anAssetAdminAddsEditsAndDeletesEquipment() {
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD,
                new ServerLog().event(jun(12, 8, 0), EventType.OnDuty).andThen(s -> s.put("api_users", ASSET_ADMIN)));
        Activity drawer = TestSession.start(TestSession.nextIntent());
        // The stub server is queried at the end for the uploaded asset records.
        StubServer server = StubServer.start();
        tap(drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView().findViewById(ViewIds.driverOptionsBtn));
        Activity options = TestSession.start(started(DriverOptionActivity.class));
        tap(options.findViewById(ViewIds.btnSwitchTruck));
        // The neutral button of the switch-truck dialog is the Manage button.
        tap(dialog(options, "switchTruckDialogFragment").getButton(AlertDialog.BUTTON_NEUTRAL));
        // The equipment screen is built from the intent the dialog requested and set up so its
        // list loads. The controller is kept so the screen can be paused later.
        ActivityController<EquipmentActivity> screen = TestSession.build(EquipmentActivity.class, started(EquipmentActivity.class)).setup();
        Activity equipment = screen.get();
        ListView list = equipment.findViewById(android.R.id.list);
        // The list fills asynchronously; its two rows are the seeded trailer and truck.
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("[Trailer 201 Trailer  TRL201, Truck 101 Vehicle 1FUJGLDR0CSBM1234 TRK101]", rows(list).toString());

        // A new trailer: no VIN for trailers.
        tap(equipment.findViewById(ViewIds.addNewEquipmentBtn));
        AlertDialog create = dialog(equipment, "CreateEquipmentDialog");
        Spinner types = create.findViewById(ViewIds.sAssetTypes);
        // Index 1 of the asset-type spinner is Trailer, as the new row's type shows.
        types.setSelection(1);
        // A short idle lets the spinner's selection callback run before the fields are filled.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        ((EditText) create.findViewById(ViewIds.equipmentNameEt)).setText("TRL300");
        ((EditText) create.findViewById(ViewIds.licensePlateEt)).setText("TX300");
        tap(create.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertTrue(rows(list).contains("TRL300 Trailer  TX300"));

        // Its plate corrected.
        tap(row(list, "TRL300").findViewById(ViewIds.editEquipmentBtn));
        AlertDialog edit = dialog(equipment, "EditEquipmentDialog");
        // The edit dialog opens prefilled with the row's current values.
        assertEquals("TRL300", ((EditText) edit.findViewById(ViewIds.equipmentNameEt)).getText().toString());
        ((EditText) edit.findViewById(ViewIds.licensePlateEt)).setText("TX301");
        tap(edit.getButton(AlertDialog.BUTTON_POSITIVE));
        TestSession.idleUntil(() -> rows(list).contains("TRL300 Trailer  TX301"));

        // The old trailer deleted, after a confirmation.
        tap(row(list, "Trailer 201").findViewById(ViewIds.deleteEquipmentBtn));
        tap(dialog(equipment, "ConfirmDeleteEquipmentDialog").getButton(AlertDialog.BUTTON_POSITIVE));
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("[TRL300 Trailer  TX301, Truck 101 Vehicle 1FUJGLDR0CSBM1234 TRK101]", rows(list).toString());

        // Leaving the list sends the changes to the fleet server.
        screen.pause();
        TestSession.idleUntil(() -> server.records("api_assets").stream().anyMatch(a -> a.contains("TRL300") && a.contains("TX301"))
                && server.records("api_assets").stream().noneMatch(a -> a.contains("Trailer 201")));
    }
}

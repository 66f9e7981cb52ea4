/*
 * Robolectric tests of the ELD data transfer screen opened from the HOS tile. openTransfer seeds a
 * driving day and string preferences for the driver's name and licence, starts the transfer
 * activity and waits until its dialog has loaded HOS records. The route tests pick Bluetooth, USB
 * or e-mail, answer the comment dialog, and inspect the file produced: its name, segments and
 * per-line check values, its copy into a chosen folder, or its AES-encrypted attachment.
 * collectResults appends each broadcast transfer result to results, so a finished transfer leaves
 * [1] and a declined compliance test [3]. The compliance tests start the activity with
 * ARG_IS_COMPLIANCE_TEST set.
 */
package com.solnonia.drivertraq.elddatatransfer;

import static com.solnonia.drivertraq.ServerLog.jun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.checksum.HistoryChecksum;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EldTransferTest {

    /**
     * Results in the order they were received; JUnit makes a new instance per test, so each test
     * starts with an empty list.
     */
    private final List<Integer> results = new ArrayList<>();

    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    /** driver1 with a day of driving and his name and licence on the server; the HOS tile's transfer button. */
    private Activity openTransfer() {
        ServerLog log = new ServerLog().event(jun(12, 8, 0), EventType.OnDuty)
                .event(jun(12, 9, 0), EventType.Driving).event(jun(12, 11, 0), EventType.OffDuty);
        // The login's server setup first applies the event log, then adds the four string
        // preferences for user 1001 that make up the file name and header.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, s -> {
            log.accept(s);
            pref(s, 9101, "key_prefs_driver_last_name", "Smith");
            pref(s, 9102, "key_prefs_driver_first_name", "John");
            pref(s, 9103, "key_prefs_cdl_number", "D1234567");
            pref(s, 9104, "key_prefs_cdl_issuing_state", "TX");
        });
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        // The receiver is registered before the transfer starts, so no response can be broadcast
        // before anything listens.
        collectResults(drawer);
        drawer.getFragmentManager().findFragmentById(ViewIds.frame_container).getView()
                .findViewById(ViewIds.transferDataBtn).performClick();
        Activity transfer = TestSession.startNext();
        // HOS records load asynchronously; a non-null hosRecords means the dialog is ready for a
        // route to be picked.
        TestSession.idleUntil(() -> dialog(transfer).hosRecords != null);
        return transfer;
    }

    /** Keeps the result of every transfer response the app broadcasts. */
    private void collectResults(Context screen) {
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A response without the extra is recorded as 0.
                results.add(intent.getIntExtra("result", 0));
            }
        }, new IntentFilter("ACTION_DATA_TRANSFER_RESPONSE"));
    }

    private static void pref(com.solnonia.stubserver.StubServer s, long id, String key, String value) {
        // The JSON is built by concatenation, so the key and value must not contain quotes or
        // backslashes.
        s.put("api_user_preference", "{\"id\":" + id + ",\"userId\":1001,\"key\":\"" + key
                + "\",\"prefType\":\"STRING_PREF\",\"stringVal\":\"" + value + "\"}");
    }

    private static TransferDataDialogFragment dialog(Activity transfer) {
        return (TransferDataDialogFragment) transfer.getFragmentManager().findFragmentByTag("DIALOG_TAG");
    }

    /** Clicks a route row and answers the comment dialog with the comment. */
    private static void choose(Activity transfer, int row, String comment) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog(transfer).getDialog().findViewById(row).performClick();
        TestSession.idle();
        DialogFragment commentDialog = (DialogFragment) transfer.getFragmentManager()
                .findFragmentByTag("CommentOutputFileDialog");
        ((EditText) commentDialog.getDialog().findViewById(ViewIds.fileCommentET)).setText(comment);
        TestSession.press(commentDialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void bluetoothSharesTheEldFileWithItsCheckValues() throws Exception {
        // The package manager gets the Bluetooth share activity with a text/plain SEND filter, so
        // the app can resolve the share target; the share intent must name that component.
        ComponentName opp = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(opp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(opp, send);

        Activity transfer = openTransfer();
        choose(transfer, ViewIds.bluetoothLL, "roadside");

        Intent share = TestSession.nextIntent();
        assertEquals(opp, share.getComponent());
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Last name (5), CDL tail, CDL digit sum, date, "-", the comment.
        assertEquals("Smith67" + "28" + "061225-roadside.txt", file.getName());
        // Lines are split on carriage returns; split drops trailing empty strings.
        String[] lines = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).split("\r");
        assertEquals("ELD File Header Segment:", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("Smith,John,driver1,TX,D1234567,"));
        HistoryChecksum check = new HistoryChecksum();
        for (String line : Arrays.copyOfRange(lines, 1, 4)) {
            int cut = line.lastIndexOf(',');
            int sum = 0;
            for (String field : line.substring(0, cut).split(",", -1)) {
                sum += check.checksumString(field);
            }
            assertEquals(line, String.format("%02X", check.mixLowByte(sum)), line.substring(cut + 1));
        }
        // "End of File:" is the second-to-last element, so one more non-empty line follows it.
        assertEquals("End of File:", lines[lines.length - 2]);
        assertEquals(Arrays.asList(1), results);
        // A successful share reports result 1 and finishes the transfer screen.
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void usbAsksThePasswordAgainThenCopiesTheFileIntoThePickedFolder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        Activity transfer = openTransfer();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog(transfer).getDialog().findViewById(ViewIds.usbLL).performClick();
        TestSession.idle();
        DialogFragment password = (DialogFragment) transfer.getFragmentManager()
                .findFragmentByTag("UsbDataTransferReAuthentication");
        EditText field = password.getDialog().findViewById(ViewIds.passwordField);
        field.setText("wrong");
        TestSession.press(password, AlertDialog.BUTTON_POSITIVE);
        // A wrong password opens no comment dialog; the password dialog stays, and its field is
        // reused for the right password.
        assertNull(transfer.getFragmentManager().findFragmentByTag("CommentOutputFileDialog"));
        field.setText(TestSession.DRIVER_PASSWORD);
        TestSession.press(password, AlertDialog.BUTTON_POSITIVE);
        DialogFragment commentDialog = (DialogFragment) transfer.getFragmentManager()
                .findFragmentByTag("CommentOutputFileDialog");
        // The comment is left empty; the file name then carries "000000000" where a comment would
        // go.
        TestSession.press(commentDialog, AlertDialog.BUTTON_POSITIVE);

        // The app passes the generated file to the next activity in "GENERATED_FILE"; the test
        // builds UsbDataTransferActivity itself with that extra.
        File generated = (File) TestSession.nextIntent().getSerializableExtra("GENERATED_FILE");
        assertEquals("Smith6728061225-000000000.txt", generated.getName());
        String content = new String(Files.readAllBytes(generated.toPath()), StandardCharsets.US_ASCII);
        UsbDataTransferActivity usb = TestSession.build(UsbDataTransferActivity.class,
                new Intent().putExtra("GENERATED_FILE", generated)).create().get();
        // Once created, the activity asks for a folder with ACTION_OPEN_DOCUMENT_TREE. The test
        // answers by calling onDirectorySelected with a cache folder instead of returning a picker
        // result.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, TestSession.nextIntent().getAction());
        File stick = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usb");
        stick.mkdirs();
        usb.onDirectorySelected(null, stick);
        TestSession.idleUntil(usb::isFinishing);
        assertEquals(content, new String(Files.readAllBytes(new File(stick, generated.getName()).toPath()),
                StandardCharsets.US_ASCII));
        // The copy matches the generated content byte for byte, and the generated file no longer
        // exists afterwards.
        assertFalse(generated.exists());
        assertEquals(Arrays.asList(1), results);
    }

    @Test
    public void emailHandsGmailTheEncryptedFile() throws Exception {
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // Installing the package is what makes the app aim the e-mail at that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gmail);
        Activity transfer = openTransfer();
        choose(transfer, ViewIds.emailLL, "audit");

        Intent email = TestSession.nextIntent();
        assertEquals("com.google.android.gm", email.getPackage());
        assertEquals("ELD records for <ELD Registration ID>:DLOG01", email.getStringExtra(Intent.EXTRA_SUBJECT));
        File file = new File(((Uri) email.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)).getPath());
        // The attachment name adds the comment, the short date and the user name to the same
        // prefix, with the .aes suffix.
        assertEquals("Smith6728061225-audit.061225.driver1.aes", file.getName());
        // Decrypting with the fixed key under AES/ECB with zero-byte padding must give plain text
        // that starts with the header segment and the driver line.
        Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("FMCSA_PUBLIC_KEY".getBytes(), "AES"));
        String text = new String(cipher.doFinal(Files.readAllBytes(file.toPath())), StandardCharsets.US_ASCII);
        assertTrue(text, text.startsWith("ELD File Header Segment:\rSmith,John,driver1,TX,D1234567,"));
        assertEquals(Arrays.asList(1), results);
    }

    @Test
    public void aDeclinedComplianceTestReportsResultThree() {
        TestSession.loginDriver();
        // The compliance flag first shows a warning dialog under DIALOG_TAG, before any transfer
        // dialog.
        Activity transfer = TestSession.start(new Intent(RuntimeEnvironment.getApplication(),
                TransferDataActivity.class).putExtra("ARG_IS_COMPLIANCE_TEST", true));
        collectResults(transfer);
        DialogFragment warning = (DialogFragment) transfer.getFragmentManager().findFragmentByTag("DIALOG_TAG");
        // Declining the warning broadcasts result 3 and finishes the screen.
        TestSession.press(warning, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(3), results);
        assertTrue(transfer.isFinishing());
    }

    @Test
    public void aComplianceWarningTurnedWithTheScreenStillStartsTheComplianceTransfer() {
        TestSession.loginDriver();
        ActivityController<TransferDataActivity> screen = TestSession.build(TransferDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TransferDataActivity.class)
                        .putExtra("ARG_IS_COMPLIANCE_TEST", true)).setup();
        TestSession.idle();
        // Recreating the activity, as a rotation would, must keep the warning. Its positive button
        // must still open the transfer dialog with the compliance flag in its arguments.
        screen.recreate();
        TestSession.idle();
        Activity transfer = screen.get();
        TestSession.press((DialogFragment) transfer.getFragmentManager().findFragmentByTag("DIALOG_TAG"),
                AlertDialog.BUTTON_POSITIVE);
        assertTrue(dialog(transfer).getArguments().getBoolean("ARG_IS_COMPLIANCE_TEST"));
    }
}

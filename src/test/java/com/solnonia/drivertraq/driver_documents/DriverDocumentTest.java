/*
 * Robolectric tests that drive the driver documents screen end to end. openDocuments logs the
 * driver in and puts them on duty, so today's daily log reaches the stub server, and then opens
 * the documents activity. takePhoto plays the camera's part and saves each photo as a document
 * with a reference. The first test checks the grid/list switch, an edit and a confirmed delete
 * against the server's document records. The second test selects two documents and checks that one
 * failed PDF request blocks the mail, while a retry sends one PDF per document in one chooser
 * intent.
 */
package com.solnonia.drivertraq.driver_documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solnonia.drivertraq.ServerLog;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.MediaStoreHost;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.app.AccountSessionManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriverDocumentTest {

    /**
     * The documents activity that openDocuments opens; it is null until then, so every test calls
     * openDocuments before takePhoto or any lookup on it.
     */
    private Activity docs;
    /**
     * The activity's android.R.id.list; its child count is the number of document rows currently
     * bound.
     */
    private GridView grid;

    /**
     * Holds the clock at ServerLog.NOW for each test, so the document date shown in a row and sent
     * in the PDF request is fixed and the asserted date strings hold.
     */
    @Rule
    public final ServerLog.FrozenClock clock = new ServerLog.FrozenClock();

    @Test
    public void aPhotoBecomesADocumentListedEditedAndDeletedOnTheServer() throws Exception {
        openDocuments();
        takePhoto("BOL-77");
        // The handle is taken only after the photo is saved; the test uses it to read the server's
        // document records.
        StubServer server = StubServer.start();

        // A two-column grid first; the switch turns it into a one-column list with its header.
        assertEquals(2, grid.getNumColumns());
        // One button toggles both ways, and its label names the view it would switch back to,
        // which is why it reads "Grid view" while the list is shown.
        Button change = docs.findViewById(ViewIds.changeViewBtn);
        change.performClick();
        TestSession.idle();
        assertEquals(1, grid.getNumColumns());
        assertEquals(View.VISIBLE, docs.findViewById(ViewIds.listViewHeaderLL).getVisibility());
        assertEquals("Grid view", change.getText().toString());
        // Rows are bound asynchronously after the column change, so the test waits for the single
        // row before it reads that row's date.
        TestSession.idleUntil(() -> grid.getChildCount() == 1);
        assertEquals("Jun 12, 2025", ((TextView) grid.getChildAt(0).findViewById(ViewIds.documenteDateTV)).getText().toString());

        // Edit: the change goes to the server.
        grid.getChildAt(0).findViewById(ViewIds.documentActionEditBtn).performClick();
        // The edit button starts the editor, prefilled with the reference saved by takePhoto.
        Activity edit = TestSession.startNext();
        EditText ref = edit.findViewById(ViewIds.documentReferenceNoET);
        assertEquals("BOL-77", ref.getText().toString());
        ref.setText("BOL-78");
        edit.findViewById(ViewIds.saveDocumentBtn).performClick();
        // The list reloads in the background: its row holds the edited document before it is deleted.
        TestSession.idleUntil(() -> server.records("api_driver_daily_documents").get(0).contains("BOL-78") && "BOL-78".equals(
                ((OpenDocumentClickListener) shadowOf((View) grid.getChildAt(0).findViewById(ViewIds.documentActionDeleteBtn))
                        .getOnClickListener()).document.getReferenceNumber()));

        // Delete, after the confirmation: gone from the list and the server.
        grid.getChildAt(0).findViewById(ViewIds.documentActionDeleteBtn).performClick();
        TestSession.idle();
        // The delete waits for this confirmation dialog; the fragment is found by its tag and
        // confirmed with the positive button.
        DialogFragment confirm = (DialogFragment) docs.getFragmentManager().findFragmentByTag("ConfirmDeleteDocumentDialog");
        TestSession.press(confirm, AlertDialog.BUTTON_POSITIVE);
        // Both conditions must hold: the server's document records are empty and the grid has
        // dropped the row.
        TestSession.idleUntil(() -> server.records("api_driver_daily_documents").isEmpty() && grid.getChildCount() == 0);
    }

    @Test
    public void selectedDocumentsGoOutAsOnePdfEachInOneMailAndOneFailedPdfSendsNone() throws Exception {
        openDocuments();
        takePhoto("BOL-1");
        takePhoto("BOL-2");
        TestSession.idleUntil(() -> grid.getChildCount() == 2);
        // One document is selected by its checkbox and the other by tapping the row itself; both
        // count, so the counter reads "2".
        grid.getChildAt(0).findViewById(ViewIds.selectDocumentCB).performClick();
        grid.getChildAt(1).performClick();
        assertEquals("2", ((TextView) docs.findViewById(ViewIds.selectedDocumentTV)).getText().toString());
        StubServer server = StubServer.start();

        // One PDF fails: the batch stops with an error and no mail.
        StubServer.failNext(StubServer.PDF, 500);
        docs.findViewById(ViewIds.multipleDocumentEmailBtn).performClick();
        TestSession.idleUntil(() -> docs.getFragmentManager().findFragmentByTag("PdfErrorDialog") != null);
        // mail() consumes the intents started so far, so this check also clears them before the
        // retry.
        assertNull(mail());

        // Again: one PDF per document from the PDF service, all in one mail.
        docs.findViewById(ViewIds.multipleDocumentEmailBtn).performClick();
        // A one-element array lets the lambda store the intent it found, because lambdas can
        // capture only effectively final locals.
        Intent[] sent = new Intent[1];
        TestSession.idleUntil(() -> (sent[0] = mail()) != null);
        List<Uri> pdfs = sent[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, pdfs.size());
        for (Uri pdf : pdfs) {
            // Each attachment must be a non-empty file on disk; the path doubles as the failure
            // message.
            assertTrue(pdf.getPath(), new File(pdf.getPath()).length() > 0);
        }
        // The request bodies of both PDFs are joined into one string, so each reference and the
        // displayed date only need to appear somewhere in the posted XML.
        String posted = String.join("", server.posted(StubServer.PDF));
        assertTrue(posted.contains("<referenceNumber>BOL-1</referenceNumber>"));
        assertTrue(posted.contains("<referenceNumber>BOL-2</referenceNumber>"));
        assertTrue(posted.contains("<date>Jun 12, 2025</date>"));
    }

    /** The e-mail the app handed to the chooser since the last look, or null. */
    private static Intent mail() {
        // Intents that are not choosers are taken and dropped. The first chooser found returns the
        // mail intent it wraps in EXTRA_INTENT; if there is none, the method returns null.
        for (Intent i = TestSession.nextIntent(); i != null; i = TestSession.nextIntent()) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
                return i.getParcelableExtra(Intent.EXTRA_INTENT);
            }
        }
        return null;
    }

    /**
     * driver1, with no log for today on the stand-in, goes on duty from the HOS tile, so the day's
     * log is made on the device and synced up; then opens the documents screen.
     */
    @SuppressWarnings("unchecked")
    private void openDocuments() {
        // An empty ServerLog gives the server no log for today, so going on duty below has to
        // create the day's log on the device.
        TestSession.login(TestSession.DRIVER, TestSession.DRIVER_PASSWORD, new ServerLog());
        MainActivityDrawer drawer = (MainActivityDrawer) TestSession.start(TestSession.nextIntent());
        IVtAccount account = AccountSessionManager.getInstance(drawer).getActiveAccount();
        Spinner status = drawer.findViewById(ViewIds.dutyHistorySp);
        // OnDuty is chosen by its position in the adapter; the selection raises the
        // HistoryChangeDialog that is confirmed next.
        status.setSelection(((ArrayAdapter<EventType>) status.getAdapter()).getPosition(EventType.OnDuty));
        TestSession.idle();
        TestSession.press((DialogFragment) drawer.getFragmentManager().findFragmentByTag("HistoryChangeDialog"),
                AlertDialog.BUTTON_POSITIVE);
        // The test first waits for the local HOS state to show OnDuty, then waits for the day's
        // record, with today's date from the frozen clock, to reach the server.
        TestSession.idleUntil(() -> account.getHosAlg().getLastHosDuty().getEventType() == EventType.OnDuty);
        StubServer server = StubServer.start();
        TestSession.idleUntil(() -> server.records("api_driver_daily").stream()
                .anyMatch(d -> d.contains("\"date\":\"" + ServerLog.NOW.toLocalDate() + "\"")));
        Application app = RuntimeEnvironment.getApplication();
        // Storage permission is granted up front, so the only runtime prompt left in takePhoto is
        // the camera's.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // MediaStoreHost answers as the MediaStore provider; takePhoto writes the captured image
        // to the path it exposes as scanned.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        docs = TestSession.start(new Intent(app, DriverDocumentActivity.class));
        grid = docs.findViewById(android.R.id.list);
    }

    /** Add: camera permission, the camera app writes the picture, then the new document is saved. */
    private void takePhoto(String reference) throws Exception {
        // The permission is checked before the click, so only the first photo goes through the
        // grant step; later calls find it already granted.
        boolean asked = docs.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED;
        docs.findViewById(ViewIds.addDriverDocumentBtn).performClick();
        if (asked) {
            TestSession.grantRequestedPermissions(docs);
        }
        ShadowActivity.IntentForResult capture = shadowOf(docs).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // No camera app runs: the test writes an 8x8 JPEG to the scanned path itself, then returns
        // RESULT_OK with no data, as a camera writing to a given output would.
        File photo = new File(MediaStoreHost.scanned);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(docs).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent next = TestSession.nextIntent();
        // The capture result makes the app start the editor with the photo's file Uri in
        // "mediaUri".
        assertEquals(Uri.fromFile(photo), next.getParcelableExtra("mediaUri"));
        Activity edit = TestSession.start(next);
        ((EditText) edit.findViewById(ViewIds.documentReferenceNoET)).setText(reference);
        edit.findViewById(ViewIds.saveDocumentBtn).performClick();
        // Saving finishes the editor at once, while the upload happens in the background; hence
        // the wait for a server document record that contains the reference.
        assertTrue(edit.isFinishing());
        StubServer server = StubServer.start();
        TestSession.idleUntil(() -> server.records("api_driver_daily_documents").stream().anyMatch(d -> d.contains(reference)));
    }
}

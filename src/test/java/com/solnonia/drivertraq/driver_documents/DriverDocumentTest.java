package com.solnonia.drivertraq.driver_documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.solnonia.stubserver.StubServer;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriverDocumentTest {

    @Test
    public void aPhotoBecomesADocumentOnTheServer() throws Exception {
        TestSession.loginDriver();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity edit = TestSession.start(new Intent(app, AddEditDocumentActivity.class)
                .putExtra("mediaUri", Uri.fromFile(photo)));
        ((EditText) edit.findViewById(ViewIds.documentReferenceNoET)).setText("BOL-77");
        edit.findViewById(ViewIds.saveDocumentBtn).performClick();
        StubServer server = StubServer.start();
        TestSession.idleUntil(() -> !server.records("api_driver_daily_documents").isEmpty());

        assertTrue(edit.isFinishing());
        List<String> docs = server.records("api_driver_daily_documents");
        assertEquals(1, docs.size());
        assertTrue(docs.get(0), docs.get(0).contains("BOL-77"));
    }
}

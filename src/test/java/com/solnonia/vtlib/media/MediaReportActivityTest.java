/*
 * Walks MediaReportActivity through a full round trip. It receives a MediaReport in the
 * mediaMessage extra, takes a photo through the camera intent and removes it through a
 * confirmation dialog. It then appends a speech result to the title and returns the edited report
 * as its result. The camera and recognizer apps never run: the test answers their result requests
 * by hand through Robolectric's shadow activity. MediaStoreHost is registered as the media store's
 * content provider.
 */
package com.solnonia.vtlib.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import com.solnonia.testsupport.MediaStoreHost;
import com.solnonia.testsupport.TestSession;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaReportActivityTest {

    @Test
    public void commentPhotoAndSpeechComeBackToCaller() throws Exception {
        TestSession.loginDriver();
        Application app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreHost under the media store authority, so the screen's media store
        // calls reach it.
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        MediaReport report = new MediaReport().setDescription("Brakes").setTitle("Worn pads");
        MediaReportActivity activity = (MediaReportActivity) TestSession.start(
                new Intent(app, MediaReportActivity.class).putExtra("mediaMessage", report));
        LinearLayout previews = (LinearLayout) activity.findViewById(ViewIds.previewImageContainer);

        // Photo: camera permission, then the camera app writes the picture where it was told to.
        activity.findViewById(ViewIds.btnCamera).performClick();
        // The click first requests the camera permission; the capture intent starts only once it
        // is granted.
        TestSession.grantRequestedPermissions(activity);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output URI must be the one MediaStoreHost hands out, which ties the picture to the
        // path in MediaStoreHost.scanned.
        assertEquals(MediaStoreHost.CONTENT, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File photo = new File(MediaStoreHost.scanned);
        // Writes a 400 by 300 JPEG at quality 90 where the camera would, before the result
        // arrives.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result has no data intent, so the screen has to read the picture from the output
        // location it gave the camera.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The preview is added asynchronously, so the test idles until one child exists.
        TestSession.idleUntil(() -> previews.getChildCount() == 1);

        // Remove it again: tap the preview and confirm.
        previews.getChildAt(0).performClick();
        TestSession.idle();
        // Finds the confirmation dialog among the fragments; get() throws if none was shown.
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ButtonDialogFragment).findFirst().get();
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSession.idle();
        assertEquals(0, previews.getChildCount());

        // Speech: microphone permission, then the recognizer's first result is appended.
        activity.findViewById(ViewIds.btnVoiceComment).performClick();
        TestSession.grantRequestedPermissions(activity);
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // The result list holds the single phrase "left front".
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("left front"))));

        // OK finishes the screen and returns the report in the same extra.
        activity.findViewById(ViewIds.image_report_ok_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MediaReport back = (MediaReport) shadowOf(activity).getResultIntent().getSerializableExtra("mediaMessage");
        // The phrase is joined to the existing title with a space: "Worn pads" plus "left front".
        assertEquals("Worn pads left front", back.getTitle());
        // No media is pending, and the first attached entry carries the photo file's path.
        assertEquals(0, back.getPendingMedia().size());
        assertEquals(photo.getPath(), back.getAttachedMedia().get(0).getAbsolutePath());
    }
}

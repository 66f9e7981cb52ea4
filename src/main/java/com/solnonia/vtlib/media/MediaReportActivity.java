/*
 * Screen for editing one MediaReport received as the mediaMessage extra. The user edits its title,
 * can append dictated text from speech recognition, and can take photos that join the report's
 * pending media with thumbnail previews. A photo goes through camera permission, then the capture
 * intent writing to mediaUri, then MediaUtils.saveRotatedCopy, and finally onIndexSelected adds
 * its preview. onPositiveClicked uses one index for both the preview row and the pending media
 * list. Every exit returns the report under mediaMessage. Request codes: 1 camera permission, 2
 * microphone, 3 speech, 4 storage, 5 capture.
 */
package com.solnonia.vtlib.media;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonResultListener;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.permissions.PermissionResultListener;
import com.solnonia.vtlib.util.VtActivity;

import java.util.ArrayList;
import java.util.List;

public class MediaReportActivity extends VtActivity implements View.OnClickListener, ButtonResultListener, PermissionResultListener, MediaIndexListener {

    /**
     * Target file of the current camera capture; it is saved across recreation so the capture
     * result can still be wrapped.
     */
    private Uri mediaUri;
    private EditText commentEdit;
    /**
     * Created on every loadMedia call even when it is not executed, so onDestroy and
     * onRestoreInstanceState can cancel it.
     */
    private ThumbnailTask loadTask;
    private MediaReport mediaMessage;
    private PermissionHelper permissionChecker;
    /**
     * Last captured media, read by onIndexSelected once its rotated copy has been saved.
     */
    private Media currentMedia;

    LinearLayout previewContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry a MediaReport extra named mediaMessage.
        mediaMessage = (MediaReport) getIntent().getExtras().get("mediaMessage");
        permissionChecker = new PermissionHelper(this);

        setContentView(LayoutIds.activity_media_report);
        commentEdit = (EditText) findViewById(ViewIds.image_report_message);
        commentEdit.setText(mediaMessage.getTitle());

        Button buttonVoice = (Button) findViewById(ViewIds.btnVoiceComment);
        Button buttonCamera = (Button) findViewById(ViewIds.btnCamera);

        TextView title = (TextView) findViewById(ViewIds.commentDialogTitle);
        // Example: a description of Brakes gives the title Brakes Item Report.
        title.setText(mediaMessage.getDescription() + " Item Report");

        findViewById(ViewIds.image_report_ok_button).setOnClickListener(this);
        findViewById(ViewIds.image_report_cancel_button).setOnClickListener(this);
        buttonVoice.setOnClickListener(this);
        buttonCamera.setOnClickListener(this);

        previewContainer = (LinearLayout) findViewById(ViewIds.previewImageContainer);

        // Asks for storage first, since thumbnails load and captured copies save only with that
        // permission.
        onScanRequested();

        loadMedia(mediaMessage);
    }

    private void loadMedia(MediaReport mediaReport) {
        loadTask = new ThumbnailTask(this);
        // Without storage permission the task is created but not executed; the code-4 grant calls
        // loadMedia again.
        if (PermissionHelper.hasPermission(this, Permission.Storage)) {
            // Passes an array snapshot of the pending media as the task arguments.
            loadTask.execute(mediaReport.getPendingMedia().toArray(new Media[mediaReport.getPendingMedia().size()]));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel background task if not finished
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
    }

    /**
     * Each thumbnail is appended at the end of the row with 10 px padding, and a tap on it goes to
     * a RemoveImageClickListener.
     */
    void addPreview(Bitmap preview) {
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(preview);
        imageView.setPadding(10, 10, 10, 10);
        imageView.setOnClickListener(new RemoveImageClickListener(this, imageView));
        previewContainer.addView(imageView);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        // Save the user's current state
        savedInstanceState.putParcelable("media_uri", mediaUri);
        // The report is stored as a Serializable next to mediaUri, so both are available after
        // recreation.
        savedInstanceState.putSerializable("media_message", mediaMessage);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        mediaUri = savedInstanceState.getParcelable("media_uri");
        // onCreate has already started a load from the intent's report; that load is cancelled and
        // a load of the restored report starts in its place.
        mediaMessage = (MediaReport) savedInstanceState.getSerializable("media_message");
        loadTask.cancel(true);
        loadMedia(mediaMessage);
    }

    @Override
    public void onClick(View view) {
        Intent data = new Intent();
        // Both buttons return the report; only OK copies the edited text into its title first.
        data.putExtra("mediaMessage", mediaMessage);

        if (view.getId() == ViewIds.image_report_cancel_button) {
            setResult(Activity.RESULT_CANCELED, data);
            finish();
        } else if (view.getId() == ViewIds.image_report_ok_button) {
            mediaMessage.setTitle(commentEdit.getText().toString());
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (view.getId() == ViewIds.btnVoiceComment) {
            if (PermissionHelper.hasPermission(this, Permission.Microphone)) {
                // With the microphone already granted, dictation starts right away; otherwise the
                // grant callback with code 2 starts it.
                showExemptDriverPrompt();
            } else {
                permissionChecker.requestPermissions(new Permission[] { Permission.Microphone }, 2, this);
            }
        } else if (view.getId() == ViewIds.btnCamera && !ClickThrottle.isDoubleClick()) {
            if (PermissionHelper.hasPermission(this, Permission.Camera)) {
                onManualRequested();
            } else {
                permissionChecker.requestPermissions(new Permission[] { Permission.Camera }, 1, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    // Only the first recognition result is used, appended after a space: Brake
                    // light plus cracked gives Brake light cracked.
                    ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    commentEdit.setText(commentEdit.getText().toString() + " " + thingsYouSaid.get(0));
                }
                break;
            // The capture result relies on mediaUri, set in onManualRequested or restored from
            // saved state; the camera app has already written the file there.
            case 5:
                if (resultCode == RESULT_OK) {
                    // 1. Wrap the URI of the image into a media object and append it to the message.
                    currentMedia = new Media(mediaUri);
                    mediaMessage.getPendingMedia().add(currentMedia);
                    // 2. Request the storage permission if not granted yet.
                    onScanRequested();
                    // 3. Rotate the image if required and store it back to file.
                    MediaUtils.saveRotatedCopy(currentMedia, this);
                    // onIndexSelected() will be called after the save task is completed, see MediaSaveTask.onSaveResult()
                } else if (resultCode == RESULT_CANCELED) {
                    // User cancelled the image capture
                    Toast.makeText(getBaseContext(), "CANCELED ", Toast.LENGTH_LONG).show();
                } else {
                    // Image capture failed, advise user
                    Toast.makeText(getBaseContext(), "Image Capture Failed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("mediaMessage", mediaMessage);
        setResult(Activity.RESULT_CANCELED, data);
        // The result is set before super so the caller also receives the report on back.
        super.onBackPressed();
    }

    @Override
    public void onPositiveClicked(DialogFragment fragment) {
        // The dialog's arguments nest an extras bundle whose imageIndex selects both the preview
        // view and the pending media entry.
        Bundle extras = fragment.getArguments();
        Bundle bundle = extras.getBundle("extras");
        int index = bundle.getInt("imageIndex");
        // Removes the preview from the row and passes the pending media at the same index to
        // attachMedia.
        previewContainer.removeViewAt(index);
        mediaMessage.attachMedia(mediaMessage.getPendingMedia().get(index));
    }

    @Override
    public void onNegativeClicked(DialogFragment fragment) {
    }

    @Override
    public void onNeutralClicked(DialogFragment fragment) {
    }

    /**
     * Each request code resumes the action that asked for the permission: 1 camera capture, 2
     * dictation, 4 thumbnail loading.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> grantedPermissions) {
        switch (requestCode) {
            case 1:
                onManualRequested();
                break;
            case 2:
                showExemptDriverPrompt();
                break;
            case 4:
                loadMedia(mediaMessage);
                break;
        }
    }

    /**
     * No action follows a denial; a later click asks again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> deniedPermissions) {

    }

    @Override
    public void onIndexSelected(int result) {
        // MediaSaveTask reports -1 both after writing and when the image was not decodable; other
        // values are ignored.
        if (result == -1) {
            // 1. Decode and rotate the image using the current media.
            int degree = MediaUtils.getExifRotation(currentMedia);
            // With bounds 200 the sample size is the longest side divided by 200, e.g. a 4000 px
            // side gives inSampleSize 20.
            Bitmap preview = MediaUtils.decodeScaledBitmap(currentMedia.getAbsolutePath(), 200);
            // Rotates the thumbnail by the file's EXIF angle of 0, 90, 180 or 270 degrees.
            Bitmap rotated = MediaUtils.rotateBitmap(preview, degree);
            // 2. Add the image as a preview.
            addPreview(rotated);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        switch (item.getItemId()) {
            // The action-bar home button behaves like back and returns the report with
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    private void onScanRequested() {
        // Requests storage with code 4 only when it is missing; if already granted, nothing
        // happens.
        if (!PermissionHelper.hasPermission(this, Permission.Storage)) {
            permissionChecker.requestPermissions(new Permission[] { Permission.Storage }, 4, this);
        }
    }

    private void onManualRequested() {
        // Null when the pictures subfolder cannot be created, and the capture is then skipped
        // without a message.
        mediaUri = MediaUtils.getOutputUri(MediaKind.IMAGE);
        if (mediaUri == null) {
            return;
        }
        // EXTRA_OUTPUT makes the camera write the image to mediaUri, so case 5 builds its Media
        // from mediaUri rather than from the result intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
        startActivityForResult(intent, 5);
    }

    /**
     * Starts free-form English dictation with request code 3; the text is appended in
     * onActivityResult.
     */
    private void showExemptDriverPrompt() {

        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");

        try {
            startActivityForResult(recognizerIntent, 3);
        } catch (ActivityNotFoundException a) {
            Toast t = Toast.makeText(getApplicationContext(),
                    "oops! Your device doesn't support Speech to Text",
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }

}

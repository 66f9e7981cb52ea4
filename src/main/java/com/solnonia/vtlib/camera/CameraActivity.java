/*
 * Runs the camera screen over three shared fields: camera (open or null), recorder (set only while
 * a recording is being set up or running) and recording. onResume opens the camera, and every
 * onPause stops any recording and releases the camera. The preview needs both the camera and the
 * surface, which can arrive in either order, so openCamera and surfaceCreated each call
 * startPreview, which returns until both exist. Permission results come back through
 * PermissionHelper to onPermissionsGranted or onPermissionsDenied.
 */
package com.solnonia.vtlib.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.media.MediaKind;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.permissions.PermissionResultListener;
import com.solnonia.vtlib.util.VtActivity;

import java.io.File;
import java.util.List;

/**
 * Camera screen of the home tiles: a live preview of the back camera, and a capture button that
 * starts and stops a video recording. Videos go to the app's picture folder as VID_ files; the
 * path of the last one is shown below the preview.
 */
public class CameraActivity extends VtActivity implements SurfaceHolder.Callback, View.OnClickListener, PermissionResultListener {

    private static final String TAG = CameraActivity.class.getSimpleName();

    private PermissionHelper permissionChecker;
    /**
     * Null while closed; updateControls enables the capture button only while this is set.
     */
    private Camera camera;
    private MediaRecorder recorder;
    private SurfaceHolder surfaceHolder;
    /**
     * Set only after recorder.start succeeds; stopRecording does nothing while it is false.
     */
    private boolean recording;
    /**
     * Path of the last attempted recording; it stays set after a failed stop, whose file is
     * deleted.
     */
    private String outputPath;

    private Button captureButton;
    private TextView recordingText;
    private TextView capturedVideoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceIds.activity_camera);
        setContentView(LayoutIds.fragment_camera);

        SurfaceView surfaceView = (SurfaceView) findViewById(ViewIds.continuousCapture_surfaceView);
        surfaceView.getHolder().addCallback(this);
        captureButton = (Button) findViewById(ViewIds.capture_button);
        captureButton.setText(ResourceIds.capture);
        captureButton.setOnClickListener(this);
        recordingText = (TextView) findViewById(ViewIds.recording_text);
        capturedVideoText = (TextView) findViewById(ViewIds.capturedVideoDesc_text);
        // Runs before any camera is open, so the button starts disabled and the recording text
        // invisible.
        updateControls();

        permissionChecker = new PermissionHelper(this);
        // Asked once per start of the screen; without the camera the screen closes.
        if (savedInstanceState == null) {
            // After a recreation the request is skipped; onResume still opens the camera, because
            // openCamera checks the permission itself.
            permissionChecker.requestPermissions(new Permission[] { Permission.Camera, Permission.Microphone, Permission.Storage }, 1, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        // Stopping first relocks the camera through releaseRecorder while it is still open;
        // releasing first would leave the recorder holding a released camera.
        stopRecording();
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<Permission> permissions) {
        // A second call after onResume has already opened the camera returns at the guard in
        // openCamera.
        openCamera();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<Permission> permissions) {
        if (permissions.contains(Permission.Camera)) {
            Toast.makeText(this, "Camera permission is required.", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Only microphone or storage was refused. Recording then runs without sound, or
            // startRecording refuses when storage is missing.
            openCamera();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    /**
     * Opens the default (back) camera once the permission is granted; the preview starts as soon
     * as the surface exists too.
     */
    private void openCamera() {
        // The guard makes the repeated calls from onResume and onPermissionsGranted harmless.
        if (camera != null || !PermissionHelper.hasPermission(this, Permission.Camera)) {
            return;
        }

        try {
            // Camera.open returns null when the device has no back-facing camera and throws when
            // the camera is in use; both cases reach the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to open the camera", e);
        }

        if (camera == null) {
            Toast.makeText(this, "No camera available.", Toast.LENGTH_LONG).show();
            return;
        }

        // Does nothing yet if the surface is missing; surfaceCreated starts the preview later.
        startPreview();
        updateControls();
    }

    private void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }

        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Unable to start the preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        updateControls();
    }

    /**
     * Records from the camera (and the microphone, when permitted) into a new VID_ file.
     */
    private void startRecording() {
        if (camera == null || !PermissionHelper.hasPermission(this, Permission.Storage)) {
            Toast.makeText(this, "Unable to record a video.", Toast.LENGTH_LONG).show();
            return;
        }

        boolean withAudio = PermissionHelper.hasPermission(this, Permission.Microphone);
        recorder = new MediaRecorder();

        try {
            // Assigned inside the try block, so a failure to build the output path is handled like
            // any other start failure.
            outputPath = MediaUtils.getOutputUri(MediaKind.VIDEO).getPath();

            // Hands the camera to the recorder; releaseRecorder locks it back.
            camera.unlock();
            recorder.setCamera(camera);
            if (withAudio) {
                // The audio source must be set before setProfile, which also configures audio.
                // Without it, only the video settings are copied from the profile one by one.
                recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            if (withAudio) {
                recorder.setProfile(profile);
            } else {
                recorder.setOutputFormat(profile.fileFormat);
                recorder.setVideoFrameRate(profile.videoFrameRate);
                recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                recorder.setVideoEncodingBitRate(profile.videoBitRate);
                recorder.setVideoEncoder(profile.videoCodec);
            }
            recorder.setOutputFile(outputPath);
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.prepare();
            recorder.start();
            // Set last, so any exception above leaves the flag false.
            recording = true;
        } catch (Exception e) {
            // A missing picture folder, a busy camera or an unsupported profile all end here.
            Log.e(TAG, "Unable to start recording", e);
            // Resets the recorder and relocks the camera, so the preview camera stays usable after
            // a failed start.
            releaseRecorder();
            Toast.makeText(this, "Unable to record a video.", Toast.LENGTH_LONG).show();
        }

        updateControls();
    }

    /**
     * Stopping right after starting leaves no valid video: that file is deleted.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }

        // Cleared before stop, so a throwing stop cannot leave the screen stuck in recording mode.
        recording = false;
        try {
            // MediaRecorder.stop throws when no valid data arrived, for example on a second tap
            // right after the first.
            recorder.stop();
            capturedVideoText.setText(outputPath);
        } catch (RuntimeException e) {
            Log.w(TAG, "No video was recorded", e);
            // The previous path stays in the text view.
            new File(outputPath).delete();
        }

        releaseRecorder();
        updateControls();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) {
                // Locking returns the camera from the recorder to this activity.
                camera.lock();
            }
        }
    }

    private void updateControls() {
        recordingText.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        // Recording needs an open camera, so the button follows it.
        captureButton.setEnabled(camera != null);
    }
}

/*
 * Dialog activity warning that no one is logged in. On creation it posts a notification that
 * reopens the app, plays a looping warning sound on the notification stream unless it was already
 * stopped, and listens for the local kill broadcast. The positive button starts the app's start
 * activity and closes the dialog. The kill receiver stops the sound, records that it stopped and
 * finishes the activity. The stopped flag is saved with instance state, so a recreated dialog, for
 * example after rotation, stays silent. onDestroy releases the player and unregisters the
 * receiver.
 */
package com.solnonia.vtlib.vbus.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.SoundIds;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.util.DialogActivity;
import com.solnonia.vtlib.util.DialogButton;
import com.solnonia.vtlib.util.VtUtils;

import java.io.IOException;

import org.joda.time.DateTime;

public class NotLoggedInDialogActivity extends DialogActivity {

    private static final String TAG = NotLoggedInDialogActivity.class.getSimpleName();
    /**
     * Created with the activity and released in onDestroy. The dismiss receiver calls stop on it
     * directly.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set by the dismiss receiver and carried across recreation through the saved state.
     */
    boolean warningStopped;
    private BroadcastReceiver killReceiver = new NotLoggedInDismissReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored only on recreation; a fresh launch starts with false and plays the sound.
        if (savedInstanceState != null) {
            warningStopped = savedInstanceState.getBoolean("KEY_AUDIBLE_WARNING_STOPPED");
        }

        setTitle(getString(ResourceIds.text_warning));
        setMessage(getString(ResourceIds.text_not_logged_in_message));
        setPositiveButton(getString(android.R.string.ok), View.VISIBLE);
        // Touching outside the dialog does not close it.
        setFinishOnTouchOutside(false);

        // The notification is posted on every creation, including recreation.
        showNotification();

        if (!warningStopped) {
            playWarningSound();
        }

        // Registered after the sound starts, so a kill broadcast sent before this line is not
        // received by this instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver, new IntentFilter("KILL_AUDIBLE_WARNING"));
    }

    @Override
    protected void onDialogButtonClicked(View view, DialogButton clickedButton) {
        switch (clickedButton) {

            case POSITIVE: {
                final Intent startApp = new Intent(this, StartMainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing start activity and clears the
                // activities above it; EXCLUDE_FROM_RECENTS keeps the launched task out of recent
                // apps.
                startApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(startApp);

                finish();
                break;
            }

            default: {
                super.onDialogButtonClicked(view, clickedButton);
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_AUDIBLE_WARNING_STOPPED", warningStopped);
    }

    @Override
    protected void onDestroy() {
        // Released whether or not the sound was started.
        mediaPlayer.release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);

        super.onDestroy();
    }

    private void playWarningSound() {
        try {
            // Builds an android.resource URI from the package name and the sound resource id.
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + SoundIds.hos_warning_sound));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            // Looping means the sound plays until the kill broadcast stops it or onDestroy releases
            // the player.
            mediaPlayer.setLooping(true);
            // prepare runs synchronously, so the player is ready before start is called.
            mediaPlayer.prepare();

            boolean inCall = VtUtils.isInCall(this);
            // During a call the player is prepared but not started, and nothing in this class
            // starts it later.
            if (!inCall) {
                mediaPlayer.start();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent startAppIntent = new Intent(this, StartMainActivity.class);
        startAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The milliseconds of the day serve as the request code, so each launch gets a distinct
        // PendingIntent. FLAG_CANCEL_CURRENT cancels any existing match first.
        PendingIntent pIntent = PendingIntent.getActivity(this, DateTime.now().getMillisOfDay(), startAppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        String message = getString(ResourceIds.text_not_logged_in_message);

        Notification notification = new NotificationCompat.Builder(this)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(getString(ResourceIds.app_name))
                .setSmallIcon(DrawableIds.ic_account_alert_white_24dp)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .build();

        // The id is fixed, so a later notification replaces the earlier one instead of adding a
        // second; auto-cancel removes it when tapped.
        notificationManager.notify(15415, notification);
    }
}

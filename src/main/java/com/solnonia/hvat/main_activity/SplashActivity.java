/*
 * Startup screen that shows the app name and version, then hands off to the next screen. onCreate
 * fills the version label and starts a SplashLoadTask unless a dialog tagged messageDialogTag is
 * already present; launchNext clears a posted notification, starts the given intent as the only
 * activity of a fresh task and finishes the splash. Pressing OK on the message dialog launches
 * StartMainActivity through launchNext.
 */
package com.solnonia.hvat.main_activity;

import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.StartMainActivity;
import com.solnonia.vtlib.dialogs.MessageDialogListener;
import com.solnonia.vtlib.util.VersionUtils;

public class SplashActivity extends AppCompatActivity implements MessageDialogListener {

    static final String TAG = SplashActivity.class.getSimpleName();

    AccountSessionManager appSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_splash_screen);

        appSession = AccountSessionManager.getInstance(this);

        String appName = getResources().getString(ResourceIds.app_name);
        // The label reads as the app name, a space, then "Version " and the version name, e.g.
        // "Tracker Version 2.1".
        String appVersion = "Version " + VersionUtils.getVersionName(this);
        String appDetails = appName + " " + appVersion;

        TextView appInfoTV = (TextView) findViewById(ViewIds.appVersionTV);
        appInfoTV.setText(appDetails);

        // When the dialog is already attached, as after recreation, the load task is not started
        // again.
        if (getFragmentManager().findFragmentByTag("messageDialogTag") == null) {
            SplashLoadTask splashLoadTask = new  SplashLoadTask(this);
            splashLoadTask.execute();
        }
    }

    void launchNext(Intent intent) {
        clearNotification();

        // CLEAR_TASK with NEW_TASK removes every activity in the target task, so back from the
        // next screen cannot return to the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        finish();
    }

    @Override
    public void onOkClicked(DialogFragment fragment) {
        launchNext(new Intent(this, StartMainActivity.class));
    }

    private void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(15415);
    }
}

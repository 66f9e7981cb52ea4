/*
 * Second and last step of the stationary timer sequence. start posts a task on the processor's
 * timer handler, delayed by the stationary timeout read from app preferences. That task opens the
 * on-duty confirmation activity if the vehicle is still marked driving. cancel removes the pending
 * task and broadcasts a local intent to close the confirmation dialog. This step never calls
 * advance, so the sequence ends here.
 */
package com.solnonia.vtlib.vbus.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.vbus.manager.OneMinuteConfirmOnDutyActivity;

import org.joda.time.DateTime;
import org.joda.time.Duration;

class OnDutyConfirmTimer extends StationaryTimerStep {
    final VbusDataProcessor service;
    /**
     * One runnable instance per timer, so the runnable that cancel removes is the one that start
     * posted.
     */
    private Runnable fiveMinuteRunnable = new FiveMinuteStoppedTask(this);

    public OnDutyConfirmTimer(VbusDataProcessor owner, StationaryTimerSequence sequence) {
        super(owner, sequence);
        this.service = owner;
    }

    @Override
    protected void start() {
        Log.i(VbusDataProcessor.TAG, "launchFiveMinuteStationaryTimer: " + DateTime.now().toString("hh:mm:ss"));
        Duration duration = AppPreferences.getVehicleStationaryTimeout(service.context);
        service.timerHandler.postDelayed(this.fiveMinuteRunnable, duration.getMillis());
    }

    final void showGoOnDutyDialog() {
        Log.i(VbusDataProcessor.TAG, "showGoOnDutyDialog: " + DateTime.now().toString("hh:mm:ss"));
        Intent oneMinuteConfirmOnDutyActivity = new Intent(service.context, OneMinuteConfirmOnDutyActivity.class);
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        oneMinuteConfirmOnDutyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        service.context.startActivity(oneMinuteConfirmOnDutyActivity);
    }

    @Override
    public void cancel() {
        service.timerHandler.removeCallbacks(fiveMinuteRunnable);
        // The dismiss broadcast goes out even if the task never ran; with no registered receiver
        // it reaches nothing.
        dismissConfirmDialog();
    }

    private void dismissConfirmDialog() {
        Intent intent = new Intent("KILL_CONFIRM_ON_DUTY_DIALOG");
        LocalBroadcastManager.getInstance(service.context).sendBroadcast(intent);
    }
}

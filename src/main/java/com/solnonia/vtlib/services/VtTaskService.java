/*
 * Runs background jobs scheduled through GcmNetworkManager: the tag of each run selects a Task,
 * which does the work and returns the result code. There are two schedules: a daily old-account
 * cleanup that accepts any network state, and a GCM registration retry that needs a connection and
 * carries its current period in the task extras.
 */
package com.solnonia.vtlib.services;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.solnonia.vtlib.services.tasks.GcmRegistrationTask;
import com.solnonia.vtlib.services.tasks.RemoveOldAccountsTask;
import com.solnonia.vtlib.services.tasks.Task;

import java.util.concurrent.TimeUnit;

public class VtTaskService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        String tag = taskParams.getTag();
        // A tag other than the two known ones makes createTask throw IllegalArgumentException.
        Task task = createTask(tag);

        return task.execute(taskParams.getExtras());
    }

    /**
     * GcmTaskService calls this when earlier schedules have been dropped, for example after an app
     * update, so the daily cleanup is scheduled again.
     */
    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();

        // Schedule a periodic cleanup job that removes any old accounts that've been inactive for too long
        scheduleOldAccountCleanup(this);
    }

    public static void scheduleOldAccountCleanup(Context context) {

        // One day expressed in seconds, the unit PeriodicTask periods use: 86400.
        long period = TimeUnit.DAYS.toSeconds(1);

        PeriodicTask task = new PeriodicTask.Builder()
                .setPeriod(period)
                .setPersisted(false)
                .setRequiredNetwork(PeriodicTask.NETWORK_STATE_ANY)
                .setService(VtTaskService.class)
                .setTag("TASK_REMOVE_OLD_ACCOUNTS")
                .build();

        GcmNetworkManager.getInstance(context.getApplicationContext()).schedule(task);
    }

    /**
     * Schedule (or reschedule) the GCM registration task with the given period.
     * @param context Application context
     * @param windowStart The period (sec)
     */
    public static void scheduleGcmRegistration(Context context, int windowStart) {

        Bundle extras = new Bundle();
        // Saved so the next run can double this period if registration still fails.
        extras.putInt("KEY_LAST_PERIOD", windowStart);

        // setUpdateCurrent(true) replaces a pending task with the same tag, so each reschedule
        // swaps in the new period instead of adding a second task.
        PeriodicTask task = new PeriodicTask.Builder()
                .setExtras(extras)
                .setPeriod(windowStart)
                .setPersisted(false)
                .setRequiredNetwork(PeriodicTask.NETWORK_STATE_CONNECTED)
                .setService(VtTaskService.class)
                .setTag("TASK_GCM_REGISTRATION")
                .setUpdateCurrent(true)
                .build();

        GcmNetworkManager.getInstance(context.getApplicationContext()).schedule(task);
    }

    private Task createTask(String tag) {

        switch (tag) {
            case "TASK_GCM_REGISTRATION":
                return new GcmRegistrationTask(VtTaskService.this);

            case "TASK_REMOVE_OLD_ACCOUNTS":
                return new RemoveOldAccountsTask(VtTaskService.this);

            default:
                throw new IllegalArgumentException(String.format("No task found for the given tag: '%s'", tag));
        }
    }
}

// Stand-in for Google Play services GCM: the app's service that runs scheduled tasks. GcmNetworkManager
// makes one instance per run, on the application context, and calls onRunTask off the main thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    /** Called when scheduled tasks were lost and must be scheduled again; nothing to do here. */
    public void onInitializeTasks() {
    }

    final void attachTo(Context base) {
        attachBaseContext(base);
        onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

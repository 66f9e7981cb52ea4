// Stand-in for Google Play services GCM: keeps scheduled tasks by service and tag and runs them.
// A task's run is timed on the main looper (so a paused Robolectric looper runs it when its clock
// passes the period) and then executed on a worker thread, like the real scheduler. A task that
// needs a connection waits another period while there is none. Periodic tasks repeat until
// cancelled.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GcmNetworkManager {
    private static final String TAG = "GcmNetworkManager";
    private static GcmNetworkManager instance;

    private final Context context;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, Task> scheduled = new HashMap<>();

    private GcmNetworkManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) instance = new GcmNetworkManager(context);
        return instance;
    }

    private static String key(String serviceName, String tag) {
        return serviceName + "/" + tag;
    }

    /** A task whose tag is already scheduled replaces it only when built with setUpdateCurrent(true). */
    public synchronized void schedule(Task task) {
        String key = key(task.serviceName, task.tag);
        if (scheduled.containsKey(key) && !task.updateCurrent) return;
        scheduled.put(key, task);
        arm(task);
    }

    public synchronized void cancelTask(String tag, Class<? extends GcmTaskService> service) {
        scheduled.remove(key(service.getName(), tag));
    }

    private void arm(Task task) {
        long delay = task instanceof PeriodicTask ? ((PeriodicTask) task).periodSeconds * 1000 : 0;
        timer.postDelayed(() -> due(task), delay);
    }

    private synchronized boolean isCurrent(Task task) {
        return scheduled.get(key(task.serviceName, task.tag)) == task;
    }

    private void due(Task task) {
        if (!isCurrent(task)) return;
        if (task.requiredNetwork == Task.NETWORK_STATE_ANY || isConnected()) {
            worker.execute(() -> run(task));
        }
        if (task instanceof PeriodicTask) arm(task);
    }

    private void run(Task task) {
        if (!isCurrent(task)) return;
        try {
            GcmTaskService service = (GcmTaskService) Class.forName(task.serviceName).newInstance();
            service.attachTo(context);
            service.onRunTask(new TaskParams(task.tag, task.extras));
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Cannot start " + task.serviceName, e);
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}

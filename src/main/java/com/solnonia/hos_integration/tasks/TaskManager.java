package com.solnonia.hos_integration.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one process-wide list of InspectionTasks. It attaches an activity when a task is added,
 * cancels a task when it is removed, and can re-attach or cancel all of them. Tasks stay in the
 * list until removeTask is called.
 */
public class TaskManager {
    private static TaskManager instance;
    private final List<InspectionTask> tasks = new ArrayList<>();

    /**
     * Double-checked locking creates the single instance on first use and takes the lock only
     * while the instance is still null.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }

        return instance;
    }

    /**
     * A null activity still registers the task. The task can be given an activity later through
     * attachActivity.
     */
    public void addTask(Activity activity, InspectionTask task) {
        tasks.add(task);
        if (activity != null)
            task.attachActivity(activity);
    }

    public void removeTask(InspectionTask task) {
        // cancelWork runs only when the task was in the list, so removing the same task twice
        // cancels it once.
        if (tasks.remove(task))
            task.cancelWork();
    }

    public void cancelAll() {
        // Each task is cancelled but stays registered. A later attachActivity still reaches it.
        for (InspectionTask task : tasks)
            task.cancelWork();
    }

    public void attachActivity(Activity activity) {
        // Points every registered task at the given activity, for example a recreated one.
        for (InspectionTask task : tasks)
            task.attachActivity(activity);
    }
}

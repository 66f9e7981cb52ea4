/*
 * Base for AsyncTasks that TaskManager can point at a new activity and cancel.
 */
package com.solnonia.hos_integration.tasks;

import android.app.Activity;
import android.os.AsyncTask;

abstract public class InspectionTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    abstract protected void attachActivity(Activity activity);

    abstract protected void cancelWork();
}

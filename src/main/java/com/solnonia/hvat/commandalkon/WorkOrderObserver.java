/*
 * Keeps CmdMainActivity's work order in step with the database: with none held it tries to load
 * one, and if the held one's row is gone it clears it, then refreshes the UI. The one-argument
 * onChange forwards to the two-argument one.
 */
package com.solnonia.hvat.commandalkon;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.UserTable;

class WorkOrderObserver extends ContentObserver {

    final CmdMainActivity activity;

    WorkOrderObserver(CmdMainActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, UserTable.contentUri);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {

        if (activity.currentWorkOrder == null) {
            activity.loadCurrentWorkOrder();
        } else if (activity.workOrderDao.findById(activity.currentWorkOrder.getId()) == null) {
            activity.currentWorkOrder = null;
        }

        activity.updateUi();
    }
}

/*
 * Syncs work orders through ContentSync and changes three things. Server models are merged by
 * inserting unknown ones and updating known ones only when changed later; updates keep the local
 * view timestamp and actual start time. Each insert for the signed-in user may first raise a
 * notification that opens the work-order list. For users with the power-user role, local lookups
 * call dao queries with a null user id, and every request carries allUsers=true.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.hvat.workorder.WorkOrderListActivity;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.SoundIds;
import com.solnonia.vtlib.api.WorkOrderApi;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.provider.WorkorderTable;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WorkOrderSync extends ContentSync<WorkOrder> {

    /**
     * Used only to fetch the job site whose full address becomes the notification text.
     */
    private JobSiteDao jobSiteRepository;

    public WorkOrderSync(Context context) {
        super(context, SyncObjectType.WORK_ORDER, new WorkOrderApi(context), WorkorderTable.workorderUri, new WorkOrderAdapter(context));
        jobSiteRepository = new JobSiteDao(context);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected void applyCreatedModels(Account account, List<WorkOrder> modelsFromServer, ModelChanges.Builder<WorkOrder> changes) {
        // One slot per server model, the most operations this loop can add.
        ArrayList<ContentProviderOperation> updateOps = new ArrayList<>(modelsFromServer.size());
        for (WorkOrder workOrder : modelsFromServer) {
            WorkOrder found = findMatchingModel(workOrder);
            if (found == null) {
                addCreateOperation(account, updateOps, workOrder);
                changes.create(workOrder);
            } else if (workOrder.getLastChangedDate().isAfter(found.getLastChangedDate())) {
                // Copies the locally held view timestamp and actual start time onto the server
                // copy before it replaces the stored row, so these two fields keep their local
                // values.
                workOrder.setViewTimeStamp(found.getViewTimeStamp());
                workOrder.setActualStartTime(found.getActualStartTime());
                addUpdateOperation(account, updateOps, found, workOrder);
                changes.update(workOrder);
            }
            // Same batching as elsewhere: flush and clear once the size exceeds getBatchSize, so a
            // large download is written in pieces.
            if (updateOps.size() > getBatchSize()) {
                VtUtils.applyBatch(getResolver(), updateOps);
                updateOps.clear();
            }
        }
        // Writes the remainder, which may be empty.
        VtUtils.applyBatch(getResolver(), updateOps);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected void addCreateOperation(Account account, List<ContentProviderOperation> updateOps, WorkOrder workOrder) {
        long currentUserId = AccountUtils.getUserId(getContext(), account);
        // The per-user preference falls back to a boolean resource when the user has not set it.
        boolean showWorkOrderActivity = UserPreferenceUtils.getUserBoolean(getContext(), currentUserId, ResourceIds.preference_show_workorder_key, getContext().getResources().getBoolean(PreferenceIds.preference_show_workorder_activity));
        IVtAccount activeAccount = AccountSessionManager.getInstance(getContext()).getActiveAccount();
        // Requires all of the following: an owner equal to the current user, an active session
        // account, the preference enabled, a first view, and no earlier notification. setNotified
        // runs first, so the same object queued below is stored with the flag set.
        if (workOrder.getUserId() != null && workOrder.getUserId().longValue() == currentUserId && activeAccount != null && showWorkOrderActivity && workOrder.isFirstView() && !workOrder.isNotified()) {
            workOrder.setNotified();
            // The current millis truncated to int gives each PendingIntent its own request code.
            // The notify id below is fixed at 0, though, so a later work order's notification
            // replaces an earlier one's.
            int requestCode = (int) System.currentTimeMillis();
            JobSite jobSite = (JobSite) this.jobSiteRepository.findById(workOrder.getJobSiteId());
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getContext()).setContentTitle(getContext().getResources().getString(ResourceIds.workorder_notification_title)).setContentText(jobSite.getFullAddress()).setSmallIcon(VtUtils.selectByApiLevel(DrawableIds.ic_workorder_insp, DrawableIds.ic_stat_action_workorder_white)).setSubText(workOrder.getDescription());
            Intent notificationIntent = new Intent(getContext(), WorkOrderListActivity.class);
            // The intent brings up WorkOrderListActivity with the flags set here.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mBuilder.setContentIntent(PendingIntent.getActivity(getContext(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            mBuilder.setAutoCancel(true);
            // A custom sound is attached only when isYardMovesOrSleeping returns false; otherwise
            // the notification is posted without one.
            if (!VtUtils.isYardMovesOrSleeping(getContext())) {
                mBuilder.setSound(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + SoundIds.workorder_alert_sound));
            }
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
        }
        // Runs whether or not a notification was raised.
        super.addCreateOperation(account, updateOps, workOrder);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected List<WorkOrder> getLocalDeletedModels(Account account) {
        long currentUserId = AccountUtils.getUserId(getContext(), account);
        // Power users get findDirtyNew with a null user id instead of the base selection.
        if (VtUtils.hasPowerUserRole(getContext(), currentUserId)) {
            return getDataAccess().findDirtyNew((Long) null);
        }
        return super.getLocalDeletedModels(account);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected List<WorkOrder> getLocalNewModels(Account account) {
        long currentUserId = AccountUtils.getUserId(getContext(), account);
        // Power users get findDirtyServerRecords with a null user id instead of the base
        // selection.
        if (VtUtils.hasPowerUserRole(getContext(), currentUserId)) {
            return getDataAccess().findDirtyServerRecords((Long) null);
        }
        return super.getLocalNewModels(account);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected List<WorkOrder> getLocalModifiedModels(Account account) {
        long currentUserId = AccountUtils.getUserId(getContext(), account);
        // Power users get findDeleting with a null user id instead of the base selection.
        if (VtUtils.hasPowerUserRole(getContext(), currentUserId)) {
            return getDataAccess().findDeleting((Long) null);
        }
        return super.getLocalModifiedModels(account);
    }

    @Override // com.solnonia.vtlib.sync.ContentSync
    protected void addSyncParams(Account account, Map<String, String> queryParams, SyncRequestType syncRequestType) {
        // The base parameters are added first, then allUsers, which overwrites any base value
        // under that key.
        super.addSyncParams(account, queryParams, syncRequestType);
        queryParams.put("allUsers", "true");
    }
}

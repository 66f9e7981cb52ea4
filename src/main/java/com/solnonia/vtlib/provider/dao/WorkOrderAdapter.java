/*
 * Converts work orders between provider rows and the WorkOrder model, storing extra key/value
 * fields in a fields table and attached media through a MediaDbAdapter. The insert and update
 * builders let the base class append the main row operation, then queue field and media operations
 * tied to that operation's index in the batch. Open and completed queries split rows on
 * complete_time being 0 or positive and leave out rows in the DELETING state. Deleting a row also
 * removes its signature file, looked up by local id or by server id.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.WorkorderTable;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class WorkOrderAdapter extends BaseModelProvider<WorkOrder> {

    /**
     * Builds the media sync operations that the insert and update builders add to each batch.
     */
    private MediaDbAdapter mediaAdapter;

    public WorkOrderAdapter(Context context) {
        super(context, WorkorderTable.workorderUri);
        mediaAdapter = MediaDbAdapter.createForWorkorders(context);

    }

    @Override
    public WorkOrder toModel(Cursor c) {
        WorkOrder workOrder = new WorkOrder();

        populateFromCursor(c, workOrder);

        // Times are read as epoch milliseconds with no null checks; a stored 0 gives the epoch
        // instant, and complete_time 0 is what getOpenByUser treats as not completed.
        workOrder.setActualStartTime(new DateTime(c.getLong(c.getColumnIndex("actual_start_time"))));
        workOrder.setActualStopTime(new DateTime(c.getLong(c.getColumnIndex("actual_stop_time"))));
        workOrder.setComment(c.getString(c.getColumnIndex("comment")));
        workOrder.setCompleteTime(new DateTime(c.getLong(c.getColumnIndex("complete_time"))));
        workOrder.setDescription(c.getString(c.getColumnIndex("description")));
        workOrder.setJobSiteId(c.getLong(c.getColumnIndex("jobsite_id")));
        workOrder.setRequestedStartTime(new DateTime(c.getLong(c.getColumnIndex("requested_start_time"))));

        // A null or empty filename leaves the model's signature filename as it was.
        String filename = c.getString(c.getColumnIndex("signature_filename"));
        if (!TextUtils.isEmpty(filename)) workOrder.setSignatureFilename(filename);

        // Total time worked is stored as milliseconds and turned back into a Duration.
        workOrder.setTotalTimeWorked(new Duration(c.getLong(c.getColumnIndex("total_time_worked"))));

        if (!c.isNull(c.getColumnIndex("user_id")))
            workOrder.setUserId(c.getLong(c.getColumnIndex("user_id")));

        workOrder.setViewTimeStamp(new DateTime(c.getLong(c.getColumnIndex("view_timestamp"))));

        // Extra fields are matched on workorder_id equal to this row's local id.
        workOrder.putAllFields(FieldsHelper.readFields(getContentResolver(), WorkorderTable.fieldsUri, "workorder_id", workOrder.getId()));

        return workOrder;
    }

    @Override
    public ContentValues toContentValues(WorkOrder workOrder) {
        ContentValues values = toBaseContentValues(workOrder);

        // Every time and duration getter used here must return non-null, because getMillis is
        // called on each result directly.
        values.put("actual_start_time", workOrder.getActualStartTime().getMillis());
        values.put("actual_stop_time", workOrder.getActualStopTime().getMillis());
        values.put("comment", workOrder.getComment());
        values.put("complete_time", workOrder.getCompleteTime().getMillis());
        values.put("description", workOrder.getDescription());
        values.put("jobsite_id", workOrder.getJobSiteId());
        values.put("requested_start_time", workOrder.getRequestedStartTime().getMillis());

        // putNull is written explicitly so that an update clears a stored filename instead of
        // leaving the old one in place.
        if (workOrder.getSignatureFilename() == null)
            values.putNull("signature_filename");
        else
            values.put("signature_filename", workOrder.getSignatureFilename());

        values.put("total_time_worked", workOrder.getTotalTimeWorked().getMillis());

        if (workOrder.getUserId() == null)
            values.putNull("user_id");
        else
            values.put("user_id", workOrder.getUserId());

        values.put("view_timestamp", workOrder.getViewTimeStamp().getMillis());

        return values;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        String[] columns = new String[]{
                "_id",
                "last_mod_date",
                "rest_state",
                "server_id",
                "actual_start_time",
                "actual_stop_time",
                "complete_time",
                "comment",
                "description",
                "jobsite_id",
                "requested_start_time",
                "signature_filename",
                "total_time_worked",
                "user_id",
                "version_num",
                "view_timestamp"};

        return containsAllColumns(columns, projection);
    }

    public List<WorkOrder> getCompletedByUser(long userId) {
        // A work order counts as completed when complete_time is above 0; rows being deleted are
        // left out.
        String[] selectionArgs = new String[]{String.valueOf(userId), RestState.DELETING.name()};
        Cursor cursor = getContentResolver().query(WorkorderTable.workorderUri, null,
                "user_id=? and rest_state!=? and complete_time>0", selectionArgs, null);
        return readList(cursor);
    }

    public List<WorkOrder> getOpenByUser(long userId) {
        String[] selectionArgs = new String[]{String.valueOf(userId), RestState.DELETING.name()};
        // A work order counts as open when complete_time is exactly 0.
        Cursor c = getContentResolver().query(WorkorderTable.workorderUri, null,
                "user_id=? and rest_state!=? and complete_time=0", selectionArgs, null);
        return readList(c);
    }

    @Override
    public void addUpdateOperation(List<ContentProviderOperation> operations, WorkOrder workOrder, boolean isPublic, boolean idOnly) {
        super.addUpdateOperation(operations, workOrder, isPublic, idOnly);
        // This index is taken before field operations are added, so the media operations refer to
        // the main update operation, not to a field operation.
        int indexOfUpdate = operations.size() - 1;
        FieldsHelper.addFieldOperations(operations, getContentResolver(), WorkorderTable.fieldsUri, "workorder_id", workOrder);
        mediaAdapter.syncMedia(operations, workOrder.getMedia(), workOrder.getId(), indexOfUpdate);
    }

    @Override
    public void addInsertOperation(List<ContentProviderOperation> operations, WorkOrder workOrder) {
        super.addInsertOperation(operations, workOrder);
        int indexOfInsert = operations.size() - 1;
        FieldsHelper.addInsertFieldOperations(operations, getContentResolver(), WorkorderTable.fieldsUri, "workorder_id", workOrder, indexOfInsert);
        // The field and media operations share the same insert index, so both refer back to the
        // new work order row.
        mediaAdapter.syncMedia(operations, workOrder.getMedia(), workOrder.getId(), indexOfInsert);
    }

    @Override
    public int deleteById(long id) {
        // The filename is looked up before the row is deleted, because the lookup needs the row;
        // reversing these steps would leave the file behind.
        String filename = getSignatureFilenameById(id);
        deleteFile(filename);
        return super.deleteById(id);
    }

    @Override
    public int deleteByServerId(long serverId) {
        String filename = getSignatureFilenameByServerId(serverId);
        deleteFile(filename);
        return super.deleteByServerId(serverId);
    }

    /**
     * Returns true only when a file existed at that path and was removed; a null name or a missing
     * file gives false.
     */
    private boolean deleteFile(String filename) {
        boolean success = false;

        if (filename != null) {

            File f = new File(filename);

            if (f.exists())
                success = f.delete();
        }

        return success;
    }

    public String getSignatureFilenameById(long workOrderId) {
        return getSignatureFilename(workOrderId, "_id");
    }

    public String getSignatureFilenameByServerId(long workOrderServerId) {
        return getSignatureFilename(workOrderServerId, "server_id");
    }

    /**
     * metaName is joined into the selection as a column name, and only the id value is bound.
     * Returns the first matching row's filename, or null when nothing matches.
     */
    public String getSignatureFilename(long id, String metaName) {
        String[] projection = {"signature_filename"};
        String selection = metaName + "=?";
        String[] selectionArgs = {String.valueOf(id)};

        String filename = null;

        Cursor cursor = getContentResolver().query(WorkorderTable.workorderUri, projection, selection,
                selectionArgs, null);

        if (cursor.moveToFirst()) filename = cursor.getString(0);

        cursor.close();

        return filename;
    }
}

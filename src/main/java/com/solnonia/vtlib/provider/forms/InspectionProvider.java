/*
 * Maps inspection rows to Inspection objects and back, loading the inspection's field values and
 * inspection items with each row. Inserts and updates are appended to a ContentProviderOperation
 * batch, and the item adapter syncs items right after the inspection's own operation. The day
 * queries turn a driver daily into a one-day begin_time window and skip rows in the DELETING
 * state. Deleting by local or server id first removes the signature file named in the row, then
 * the row itself.
 */
package com.solnonia.vtlib.provider.forms;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.Inspection.InspectionStatus;
import com.solnonia.vtlib.form.model.Inspection.InspectionType;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.Inspection.TripType;
import com.solnonia.vtlib.provider.InspectionTable;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.provider.dao.FieldsHelper;
import com.solnonia.vtlib.util.InspectionHelper;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;

public class InspectionProvider extends BaseModelProvider {

    /**
     * Loads items when reading and queues item operations when writing; it is created once per
     * provider.
     */
    private InspectionItemDbAdapter itemProvider;

    public InspectionProvider(Context context) {
        super(context, InspectionTable.inspectionUri);
        itemProvider = new InspectionItemDbAdapter(context);
    }

    public Inspection readInspection(Cursor cursor) {
        Inspection inspection = new Inspection();
        populateFromCursor(cursor, inspection);


        // A NULL asset_id means no assets. Otherwise InspectionHelper splits the stored text into
        // ids, the reverse of joinIds on write.
        if (!cursor.isNull(cursor.getColumnIndex("asset_id"))) {
            inspection.addAllAssetIds(InspectionHelper.splitIds(cursor.getString(cursor.getColumnIndex("asset_id"))));
        }
        inspection.setCertifyMessage(cursor.getString(cursor.getColumnIndex("certify_message")));
        // Times are stored as epoch milliseconds and rebuilt as Joda DateTime values in the
        // default time zone.
        inspection.setBeginTime(new DateTime(cursor.getLong(cursor.getColumnIndex("begin_time"))));
        inspection.setEndTime(new DateTime(cursor.getLong(cursor.getColumnIndex("end_time"))));
        // Each enum column is parsed with valueOf, so the stored text must be an exact constant
        // name.
        inspection.setInspectionType(InspectionType.valueOf(cursor.getString(cursor.getColumnIndex("inspection_type"))));
        inspection.setInspectorType(InspectorType.valueOf(cursor.getString(cursor.getColumnIndex("inspector_type"))));
        // Coordinates and the odometer are set only when the column holds a value. toContentValues
        // stores NaN as NULL, which is the case that skips these setters.
        if (!cursor.isNull(cursor.getColumnIndex("latitude"))) {
            inspection.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
        }

        if (!cursor.isNull(cursor.getColumnIndex("longitude"))) {
            inspection.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
        }
        if (!cursor.isNull(cursor.getColumnIndex("odometer_km"))) {
            inspection.setOdometerKm(cursor.getDouble(cursor.getColumnIndex("odometer_km")));
        }

        // Empty and null filenames both leave the model's signature filename unset.
        String signatureFilename = cursor.getString(cursor.getColumnIndex("signature_filename"));
        if (!TextUtils.isEmpty(signatureFilename)) {
            inspection.setSignatureFilename(signatureFilename);
        }

        // request_status holds the InspectionStatus name; getCertifiedInspections filters on this
        // same column.
        inspection.setStatus(InspectionStatus.valueOf(cursor.getString(cursor.getColumnIndex("request_status"))));
        inspection.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        inspection.setTruckId(cursor.getString(cursor.getColumnIndex("truck_id")));
        inspection.setTripType(TripType.valueOf(cursor.getString(cursor.getColumnIndex("trip_type"))));
        inspection.setTrailerId(cursor.getString(cursor.getColumnIndex("trailer_id")));
        inspection.setUserId(cursor.getLong((cursor.getColumnIndex("user_id"))));
        inspection.setAddress(cursor.getString(cursor.getColumnIndex("address")));

        // Field values come from the separate inspection_field URI, keyed by this inspection's
        // local id, which adds one query per row read.
        inspection.putAllFields(FieldsHelper.readFields(getContentResolver(), InspectionTable.inspectionFieldUri,
                "inspection_id", inspection.getId()));

        // Items are fetched by the same local id, which is another query per inspection.
        inspection.setInspectionItems(itemProvider.findByInspectionId(inspection.getId()));
        return inspection;
    }

    public ContentValues toContentValues(Inspection inspection) {
        ContentValues cv = toBaseContentValues(inspection);

        cv.put("address", inspection.getAddress());
        // An empty id list is stored as NULL, which readInspection reads as no ids.
        if (inspection.getAssetIds().size() > 0) {
            cv.put("asset_id", InspectionHelper.joinIds(inspection.getAssetIds()));
        } else {
            cv.putNull("asset_id");
        }
        // getMillis gives the epoch millisecond value that readInspection turns back into a
        // DateTime.
        cv.put("begin_time", inspection.getBeginTime().getMillis());
        cv.put("certify_message", inspection.getCertifyMessage());
        cv.put("end_time", inspection.getEndTime().getMillis());
        cv.put("inspection_type", inspection.getInspectionType().name());
        cv.put("inspector_type", inspection.getInspectorType().name());

        // NaN marks a missing value. It is written as NULL so that readInspection skips the
        // setter.
        if (Double.isNaN(inspection.getLatitude())) {
            cv.putNull("latitude");
        } else {
            cv.put("latitude", inspection.getLatitude());
        }

        if (Double.isNaN(inspection.getLongitude())) {
            cv.putNull("longitude");
        } else {
            cv.put("longitude", inspection.getLongitude());
        }

        if (Double.isNaN(inspection.getOdometerKm())) {
            cv.putNull("odometer_km");
        } else {
            cv.put("odometer_km", inspection.getOdometerKm());
        }

        putValue(cv, "signature_filename", inspection.getSignatureFilename());

        // Status is saved by its enum name, which readInspection parses with valueOf.
        cv.put("request_status", inspection.getStatus().name());
        cv.put("tag", inspection.getTag());
        cv.put("trailer_id", inspection.getTrailerId());
        cv.put("trip_type", inspection.getTripType().name());
        cv.put("truck_id", inspection.getTruckId());
        cv.put("user_id", inspection.getUserId());
        return cv;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        String[] availableColumnNames = new String[]{
                BaseColumns._ID,
                "last_mod_date",
                "rest_state",
                "server_id",
                "address",
                "asset_id",
                "begin_time",
                "certify_message",
                "end_time",
                "inspection_type",
                "inspector_type",
                "latitude",
                "longitude",
                "odometer_km",
                "signature_filename",
                "request_status",
                "tag",
                "trailer_id",
                "trip_type",
                "truck_id",
                "user_id",
                "version_num"
        };
        return containsAllColumns(availableColumnNames, projection);
    }

    @Override
    public IModel toModel(Cursor cursor) {
        return readInspection(cursor);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return toContentValues((Inspection) model);
    }

    @Override
    public void addInsertOperation(List ops, IModel model) {
        addInsertOperation(ops, (Inspection) model);
    }

    /**
     * The inspection's own operation is queued first, then the item adapter appends its item
     * operations to the same batch.
     */
    public void addInsertOperation(List<ContentProviderOperation> ops, Inspection inspection) {
        super.addInsertOperation(ops, inspection);
        itemProvider.syncInspectionItems(ops, inspection);
    }

    @Override
    public void addUpdateOperation(List ops, IModel model, boolean isNotLive, boolean disableDeleteOperation) {
        addUpdateOperation(ops, (Inspection) model, isNotLive, disableDeleteOperation);
    }

    public void addUpdateOperation(List<ContentProviderOperation> ops,
                                    Inspection inspection,
                                    boolean isNotLive,
                                    boolean disableDelete) {
        // Same order as insert: base update first, then item sync, so the item operations follow
        // the inspection's update.
        super.addUpdateOperation(ops, inspection, isNotLive, disableDelete);
        itemProvider.syncInspectionItems(ops, inspection);
    }

    /**
     * Return a list of inspections that were performed on the provided day, specified by the provided DriverDaily
     *
     * @param userId DriverDaily's userId
     * @param driverDaily provided driver_daily
     */
    public List<Inspection> getInspectionsForDay(long userId, IDriverDaily driverDaily) {
        // The window runs from the start computed by HosCalculator up to, but not including, the
        // same time one calendar day later. A begin_time equal to end therefore falls on the next
        // day.
        DateTime beginning = HosCalculator.getStartOfDay(driverDaily);
        DateTime end = beginning.plusDays(1);
        // All arguments are passed as strings, including the millisecond bounds.
        String[] args = {
                String.valueOf(userId),
                String.valueOf(beginning.getMillis()),
                String.valueOf(end.getMillis()),
                RestState.DELETING.name()
        };
        // Rows in the DELETING rest state are excluded.
        Cursor c = getContentResolver().query(InspectionTable.inspectionUri, null,
                "user_id=? AND begin_time>=? AND begin_time<? and rest_state !=?", args, null);
        return readList(c);
    }

    /**
     * Return a list of Inspections that are certified for the given Truck, by the provided User, on the provided
     * DriverDaily.
     *
     * @param userId     user to select from
     * @param driverDaily  the drivers log on the date provided
     * @param certifierTruckId  the truck id that we wish to certify inspections for
     * @return List of matching Inspections
     */
    public List<Inspection> getCertifiedInspections(long userId, IDriverDaily driverDaily,
                                                    String certifierTruckId, String certifierTrailerId) {
        // Same one-day window as getInspectionsForDay, narrowed further to an exact truck and
        // trailer match and CERTIFIED status. A row with a NULL truck_id or trailer_id never
        // matches, since SQL equality with NULL is not true.
        DateTime beginning = HosCalculator.getStartOfDay(driverDaily);
        DateTime end = beginning.plusDays(1);
        String[] args = {
                String.valueOf(userId),
                String.valueOf(beginning.getMillis()),
                String.valueOf(end.getMillis()),
                certifierTruckId,
                certifierTrailerId,
                InspectionStatus.CERTIFIED.name(),
                RestState.DELETING.name()
        };
        Cursor c = getContentResolver().query(InspectionTable.inspectionUri, null,
                "user_id=? AND begin_time>=? AND begin_time<? AND truck_id==? AND trailer_id==? AND request_status==? and rest_state !=?",
                args, null);
        return readList(c);
    }

    @Override
    public int deleteById(long id) {
        // The filename must be read before the base delete removes the row that holds it. Whether
        // the file delete succeeds does not change the returned row count.
        deleteFile(getSignatureFilenameById(id));
        return super.deleteById(id);
    }

    @Override
    public int deleteByServerId(long serverId) {
        // Same order for server ids: read the signature path, delete the file, then delete the
        // row.
        deleteFile(getSignatureFilenameByServerId(serverId));
        return super.deleteByServerId(serverId);
    }

    /**
     * Returns true only if a file existed at that path and was removed; a null or absent path
     * gives false.
     */
    private boolean deleteFile(String filename) {
        if (filename != null) {
            File signatureFile = new File(filename);
            if (signatureFile.exists()) {
                return signatureFile.delete();
            }
        }
        return false;
    }

    private String getSignatureFilenameById(long id) {
        return getSignatureFilename(id, BaseColumns._ID);
    }

    public String getSignatureFilenameByServerId(long serverId) {
        return getSignatureFilename(serverId, "server_id");
    }

    /**
     * colName goes into the selection text while the id is bound as an argument. Only the first
     * matching row is read, and no match yields null.
     */
    private String getSignatureFilename(long id, String colName) {
        final Cursor cursor = getContentResolver().query(InspectionTable.inspectionUri,
                new String[]{"signature_filename"},
                colName + "=?",
                new String[]{String.valueOf(id)},
                null);

        String filename = null;
        if (cursor.moveToFirst()) {
            // Index 0 is signature_filename, the only projected column.
            filename = cursor.getString(0);
        }
        cursor.close();
        return filename;
    }

}

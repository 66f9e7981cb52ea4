/*
 * Maps Fact models to and from rows of the fact content provider table, and queues batch
 * operations for them. Reading a row fills the base columns, then the fact's own columns, then a
 * name/value map loaded from a separate fact-field table keyed by fact_id. Inserts queue the fact
 * row first and then one field insert per map entry. Each field insert points back to the fact by
 * its batch position, so it picks up the new row's id when the batch is applied. Updates set only
 * server_id, event_time and rest_state on an existing row.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.provider.FactTable;

import java.util.List;

import org.joda.time.DateTime;

public class FactDao extends BaseModelProvider {

    public FactDao(Context ctx) {
        super(ctx, FactTable.factUri);
    }

    public Fact cursorToFact(Cursor c) {
        Fact model = new Fact();

        populateFromCursor(c, model);

        // The asset_name column feeds the model's account name, and factToValues writes it back
        // from the same getter, so the pair round-trips.
        model.setAssetId(c.getLong(c.getColumnIndex("asset_id")));
        model.setAccountName(c.getString(c.getColumnIndex("asset_name")));
        model.setEventTime(new DateTime(c.getLong(c.getColumnIndex("event_time"))));
        model.setExternalDeviceId(c.getString(c.getColumnIndex("external_device_id")));

        double lng = c.getDouble(c.getColumnIndex("longitude"));
        double lat = c.getDouble(c.getColumnIndex("latitude"));
        model.setLatLng(lng, lat);

        // Runs one extra query per fact against the field table, matching fact_id to
        // model.getId().
        model.putAllFields(FieldsHelper.readFields(getContentResolver(), FactTable.factFieldUri, "fact_id", model.getId()));

        return model;
    }

    public ContentValues factToValues(Fact model) {
        ContentValues val = toBaseContentValues(model);

        val.put("asset_id", model.getAssetId());
        val.put("asset_name", model.getAccountName());
        // getEventTime() and getLatLng() must be non-null here, or these lines throw
        // NullPointerException.
        val.put("event_time", model.getEventTime().getMillis());
        val.put("external_device_id", model.getExternalDeviceId());
        LatLng latLng = model.getLatLng();
        val.put("longitude", latLng.longitude);
        val.put("latitude", latLng.latitude);

        return val;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        return containsAllColumns(new String[]{
                "_id", "last_mod_date", "rest_state", "server_id",
                "asset_id", "asset_name", "event_time", "external_device_id",
                "latitude", "longitude"
        }, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return cursorToFact(c);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return factToValues((Fact) model);
    }

    @Override
    public void addInsertOperation(List ops, IModel model) {
        addInsertOperation(ops, (Fact) model);
    }

    @Override
    public void addUpdateOperation(List ops, IModel model) {
        addUpdateOperation(ops, (Fact) model);
    }

    public Fact getLatest() {
        // Orders by _id, not event_time, so a fact with an older event time but a higher _id still
        // counts as latest; the sort string also carries LIMIT 1.
        Cursor c = getContentResolver().query(
                FactTable.factUri, null, null, null,
                "_ID DESC  LIMIT 1"
        );
        return (Fact) readOne(c);
    }

    public Fact getLatestForAsset(long assetId) {
        // Ties on event_time are broken by _id, so of two facts at the same instant the one with
        // the higher _id wins.
        Cursor c = getContentResolver().query(
                FactTable.factUri, null, "asset_id = ?",
                new String[]{Long.toString((assetId))},
                "event_time DESC, _ID DESC  LIMIT 1"
        );
        return (Fact) readOne(c);
    }

    @Override
    public List<Fact> findDirtyNew(Long userIdServer) {
        List<Fact> dirty = super.findDirtyNew(userIdServer);
        // Caps the batch at 20: with 35 dirty facts, only the first 20 in the order the base
        // returns are kept. subList returns a view backed by the base list.
        return dirty.subList(0, Math.min(20, dirty.size()));
    }

    /**
     * Deletes all Facts that happened before the specified time.
     *
     * @return Number of records deleted.
     */
    public int deleteBefore(DateTime dt) {
        String strDt = String.valueOf(dt.getMillis());
        return getContentResolver().delete(FactTable.factUri, "event_time < ?", new String[]{strDt});
    }

    public void addUpdateOperation(List<ContentProviderOperation> ops, Fact model) {
        ContentValues val = new ContentValues();

        // A fact is matched by the composite key asset_name+event_time.

        val.put("server_id", model.getServerId() > 0 ? model.getServerId() : null);
        // A server id of 0 or less is stored as null above. event_time is rewritten with the same
        // millis it is matched on, so the key itself never changes, and rest_state is reset to
        // NONE.
        val.put("event_time", model.getEventTime().getMillis());
        val.put("rest_state", RestState.NONE.name());

        String where = "asset_name=? and event_time=?";
        // Both selection values come from the model, so an update whose asset name or event time
        // differs from the stored row matches nothing and changes no rows.
        String[] selectionArgs = new String[]{model.getAccountName(), String.valueOf(model.getEventTime().getMillis())};

        ContentProviderOperation op = ContentProviderOperation.newUpdate(FactTable.factUri)
                .withValues(val)
                .withSelection(where, selectionArgs)
                .build();

        ops.add(op);
    }

    public void addInsertOperation(List<ContentProviderOperation> ops, Fact model) {
        super.addInsertOperation(ops, model);

        // Relies on the base method having appended the fact insert as the last entry. That index
        // is the back-reference target each field insert uses for fact_id.
        int modelPosition = ops.size() - 1;

        FieldsHelper.addInsertFieldOperations(ops, getContentResolver(),
                FactTable.factFieldUri, "fact_id", model, modelPosition
        );
    }
}

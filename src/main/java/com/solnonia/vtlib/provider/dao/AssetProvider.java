/*
 * Reads and writes vehicle and trailer assets, including their serialized group and last fact, a
 * PNG image, custom fields and links to forms. Each asset read triggers follow-up queries for its
 * fields and form ids. Each insert or update is queued as one ContentProviderOperation for the
 * asset row, followed by operations for its fields and form links. The base class applies that
 * list as one batch, so all of them go through the same applyBatch call. Paging, counting and name
 * lookups all filter out DELETING rows and keep only the VEHICLE and TRAILER types.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetGroup;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.util.EnumParser;
import com.solnonia.vtlib.util.SerializationUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AssetProvider extends BaseModelProvider {

    public AssetProvider(Context context) {
        super(context, AssetTable.assetUri);
    }

    public Asset toAsset(Cursor cursor) {
        Asset result = new Asset();

        populateFromCursor(cursor, result);

        // asset_group and last_fact are BLOBs holding serialized objects, written by
        // SerializationUtils.serialize in toContentValues.
        result.setAssetGroup((AssetGroup) SerializationUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("asset_group"))));
        result.setAssetImageId(cursor.getLong(cursor.getColumnIndex("external_id")));
        result.setExternalId(cursor.getString(cursor.getColumnIndex("external_id")));
        result.setExternalUrl(cursor.getString(cursor.getColumnIndex("external_url")));
        result.setLastReport(new DateTime(cursor.getLong(cursor.getColumnIndex("last_report"))));
        result.setLastFact((Fact) SerializationUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("last_fact"))));

        // A NULL image leaves the model's image unset; otherwise the stored bytes are decoded back
        // into a Bitmap.
        if (!cursor.isNull(cursor.getColumnIndex("image"))) {
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex("image"));
            result.setImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }

        result.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        result.setName(cursor.getString(cursor.getColumnIndex("name")));

        if (!cursor.isNull(cursor.getColumnIndex("asset_type"))) {
            // A NULL type leaves the field unset; a non-null string is parsed with VEHICLE given
            // as the default.
            result.setAssetType(EnumParser.parseEnum(AssetType.class, cursor.getString(cursor.getColumnIndex("asset_type")), AssetType.VEHICLE));
        }

        if (!cursor.isNull(cursor.getColumnIndex("license_plate"))) {
            result.setLicensePlate(cursor.getString(cursor.getColumnIndex("license_plate")));

        }

        result.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
        result.setVin(cursor.getString(cursor.getColumnIndex("vin")));

        // Fields and form ids come from separate tables, so each asset read here runs extra
        // queries keyed by its _id. Reading a list of N assets issues at least N more queries.
        result.putAllFields(FieldsHelper.readFields(getContentResolver(), AssetTable.assetFieldUri, "asset_id", result.getId()));
        result.addAllFormIds(loadFormIds(result.getId()));

        return result;
    }

    public ContentValues toContentValues(Asset asset) {
        ContentValues cv = toBaseContentValues(asset);

        cv.put("asset_group", SerializationUtils.serialize(asset.getAssetGroup()));
        cv.put("external_id", asset.getExternalId());
        cv.put("external_url", asset.getExternalUrl());
        cv.put("last_report", asset.getLastReport().getMillis());
        cv.put("last_fact", SerializationUtils.serialize(asset.getLastFact()));

        // With no image the column is not put at all, so an update keeps the stored image, whereas
        // a null asset type below is written explicitly as NULL.
        if (asset.getImage() != null) {
            Bitmap bitmap = asset.getImage();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            cv.put("image", byteArray);
        }

        cv.put("image_url", asset.getImageUrl());
        cv.put("name", asset.getName());

        if (asset.getAssetType() == null) {
            cv.putNull("asset_type");
        } else {
            cv.put("asset_type", asset.getAssetType().name());
        }

        cv.put("video_url", asset.getVideoUrl());

        cv.put("license_plate", asset.getLicensePlate());
        cv.put("vin", asset.getVin());

        return cv;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        // Including version_num turns on the optimistic lock for updates and makes
        // toBaseContentValues write the version. The "count(*) AS count" entry lets
        // countActiveAssets pass a projection check.
        String[] columns = new String[]{
                "_id",
                "last_mod_date",
                "rest_state",
                "server_id",
                "external_id",
                "external_url",
                "image",
                "image_url",
                "last_report",
                "last_fact",
                "license_plate",
                "name",
                "asset_type",
                "version_num",
                "video_url",
                "vin",
                "count(*) AS count"
        };

        return containsAllColumns(columns, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return toAsset(c);
    }

    @Override
    public ContentValues toContentValues(IModel m) {
        return toContentValues((Asset) m);
    }

    /**
     * The asset insert must be appended first so that assetIndex points at it. For example, with
     * an empty list the asset insert sits at 0. The field operations and the form links follow it,
     * and each link takes the new asset's row id from result 0 through the back reference.
     */
    public void addInsertOperation(List<ContentProviderOperation> operations, Asset asset) {
        super.addInsertOperation(operations, asset);

        int assetIndex = operations.size() - 1;
        FieldsHelper.addInsertFieldOperations(operations, getContentResolver(), AssetTable.assetFieldUri, "asset_id", asset, assetIndex);

        for (Long formId : asset.getFormIds()) {
            operations.add(ContentProviderOperation.newInsert(AssetTable.assetToFormUri)
                    .withValueBackReference("asset_id", assetIndex)
                    .withValue("form_id", formId)
                    .build());
        }
    }

    @Override
    public void addInsertOperation(List operations, IModel model) {
        addInsertOperation(operations, (Asset)model);
    }

    /**
     * Unlike inserts, the asset already has a row id here, so the form links below use
     * asset.getId() directly rather than a back reference.
     */
    public void addUpdateOperation(List<ContentProviderOperation> operations, Asset asset, boolean requiredVersionNumMatch, boolean autoIncrementVersionNumOnUpdate) {
        super.addUpdateOperation(operations, asset, requiredVersionNumMatch, autoIncrementVersionNumOnUpdate);

        FieldsHelper.addFieldOperations(operations, getContentResolver(), AssetTable.assetFieldUri, "asset_id", asset);

        // This delete is queued in the batch, so it runs only when ops is applied. The inserts
        // below then rebuild the links from getFormIds.
        operations.add(ContentProviderOperation.newDelete(AssetTable.assetToFormUri)
                .withSelection("asset_id=?", new String[]{String.valueOf(asset.getId())})
                .build());

        for (Long formId : asset.getFormIds()) {
            operations.add(ContentProviderOperation.newInsert(AssetTable.assetToFormUri)
                    .withValue("asset_id", asset.getId())
                    .withValue("form_id", formId)
                    .build());
        }
    }

    @Override
    public void addUpdateOperation(List operations, IModel model, boolean requiredVersionNumMatch, boolean autoIncrementVersionNumOnUpdate) {
        addUpdateOperation(operations, (Asset)model, requiredVersionNumMatch, autoIncrementVersionNumOnUpdate);
    }

    public List<Asset> queryPage(int limit, int offset) {

        String select = "rest_state!=? AND asset_type in (?,?)";

        String[] args = new String[]{RestState.DELETING.name(),
                AssetType.VEHICLE.name(),
                AssetType.TRAILER.name()};

        // LIMIT and OFFSET are appended to the sort clause. For example, limit 20 with offset 40
        // returns the 41st to 60th assets by name.
        String sort = "name COLLATE NOCASE ASC" +
                " LIMIT " + limit + " OFFSET " + offset;


        Cursor cursor = getContentResolver().query(getUri(), null, select, args, sort);
        return readList(cursor);
    }

    /**
     * Counts with the same filter as queryPage, which lets a caller work out how many pages there
     * are. A null cursor yields 0, and the int count is widened to long on return.
     */
    public long countActiveAssets() {
        String select = "rest_state!=? AND asset_type in (?,?)";

        String[] args = new String[]{RestState.DELETING.name(),
                AssetType.VEHICLE.name(),
                AssetType.TRAILER.name()};

        String[] projection = new String[]{"count(*) AS count"};

        Cursor cursor = getContentResolver().query(getUri(), projection, select, args, null);
        int result = 0;

        if (cursor != null) {
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
        }

        return result;
    }

    public Asset findByNameAndType(String assetName, AssetType type) {
        // The name must match exactly and case-sensitively, and a null type throws at type.name().
        String select = "rest_state!=? AND name==? AND asset_type==?";

        String[] args = new String[]{RestState.DELETING.name(), assetName, type.name()};

        Cursor cursor = getContentResolver().query(getUri(), null, select, args, null);
        return (Asset) readOne(cursor);
    }

    /**
     * Returns the form ids linked to the asset in ascending order. With no links the cursor is
     * empty, isAfterLast is true straight away, and the list comes back empty.
     */
    private List<Long> loadFormIds(long assetId) {
        Cursor cursor = getContentResolver().query(AssetTable.assetToFormUri,
                new String[]{"form_id"},
                "asset_id=?",
                new String[]{String.valueOf(assetId)},
                "form_id ASC");

        List<Long> result = new ArrayList<>();

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(cursor.getLong(0));
            cursor.moveToNext();
        }

        cursor.close();
        return result;
    }
}

/*
 * Maps JobSite models to and from rows of the job-site table, covering address parts, coordinates,
 * name, note and image. It also handles a name/value field map kept in a separate job-site field
 * table keyed by jobsite_id. Inserts queue the site row and then field inserts that reference it
 * by batch position. Updates rewrite the site's whole field set, so the stored fields end up equal
 * to the model's map.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.JobsiteTable;

import java.util.List;

public class JobSiteDao extends BaseModelProvider {

    public JobSiteDao(Context ctx) {
        super(ctx, JobsiteTable.jobsiteUri);
    }

    public JobSite cursorToJobSite(Cursor c) {
        JobSite model = new JobSite();

        populateFromCursor(c, model);

        model.setFullAddress(c.getString(c.getColumnIndex("full_address")))
                .setStreet(c.getString(c.getColumnIndex("street")))
                .setCity(c.getString(c.getColumnIndex("city")))
                .setState(c.getString(c.getColumnIndex("state")))
                .setPostalCode(c.getString(c.getColumnIndex("postal_code")))
                .setCountry(c.getString(c.getColumnIndex("country")))
                .setImage(c.getString(c.getColumnIndex("image")))
                .setLatitude(c.getDouble(c.getColumnIndex("latitude")))
                .setLongitude(c.getDouble(c.getColumnIndex("longitude")))
                .setName(c.getString(c.getColumnIndex("name")))
                .setNote(c.getString(c.getColumnIndex("note")))
        ;

        // Runs one extra query per site, loading the field rows whose jobsite_id equals the site's
        // id.
        model.putAllFields(FieldsHelper.readFields(
                getContentResolver(), JobsiteTable.jobsiteFieldUri,
                "jobsite_id", model.getId()
        ));

        return model;
    }

    public ContentValues jobSiteToValues(JobSite model) {
        ContentValues val = toBaseContentValues(model);

        val.put("full_address", model.getFullAddress());
        val.put("street", model.getStreet());
        val.put("city", model.getCity());
        val.put("state", model.getState());
        val.put("postal_code", model.getPostalCode());
        val.put("country", model.getCountry());
        val.put("image", model.getImage());
        val.put("latitude", model.getLatitude());
        val.put("longitude", model.getLongitude());
        val.put("name", model.getName());
        val.put("note", model.getNote());

        return val;
    }

    @Override
    public boolean supportsProjection(String[] projection) {
        return containsAllColumns(new String[]{
                "_id", "last_mod_date", "rest_state", "server_id",
                "city", "country", "full_address", "image",
                "latitude", "longitude", "name",
                "note", "postal_code", "state",
                "street", "version_num"
        }, projection);
    }

    @Override
    public IModel toModel(Cursor c) {
        return cursorToJobSite(c);
    }

    @Override
    public ContentValues toContentValues(IModel model) {
        return jobSiteToValues((JobSite) model);
    }

    @Override
    public void addInsertOperation(List ops, IModel model) {
        addInsertOperation(ops, (JobSite) model);
    }

    public void addInsertOperation(List<ContentProviderOperation> ops, JobSite model) {
        super.addInsertOperation(ops, model);

        // The site insert must be the last op appended by the base call. Its index lets each field
        // insert fill jobsite_id from the new row's id when the batch runs.
        int modelPosition = ops.size() - 1;

        FieldsHelper.addInsertFieldOperations(ops, getContentResolver(),
                JobsiteTable.jobsiteFieldUri, "jobsite_id", model, modelPosition
        );
    }

    @Override
    public void addUpdateOperation(List ops, IModel model, boolean incrementVersion, boolean isNewRecord) {
        // Both flags are passed through unchanged to the base update.
        addOperationsWithFlags(ops, (JobSite) model, incrementVersion, isNewRecord);
    }

    /**
     * The base operations are queued first. The delete of the existing field rows for this id and
     * the inserts of the current fields are then queued after them.
     */
    public void addOperationsWithFlags(List<ContentProviderOperation> ops, JobSite model, boolean incrementVersion, boolean isNewRecord) {
        // The field delete and reinserts use model.getId() directly rather than a back reference.
        // They therefore touch the right rows only when the model already carries the id its
        // fields are stored under.
        super.addUpdateOperation(ops, model, incrementVersion, isNewRecord);

        FieldsHelper.addFieldOperations(ops, getContentResolver(),
                JobsiteTable.jobsiteFieldUri, "jobsite_id", model
        );
    }


}

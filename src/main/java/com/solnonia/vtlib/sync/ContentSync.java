/*
 * Implements the storage half of ModelSync on top of an Android content provider. Server models
 * are matched to local rows, by server id unless a subclass overrides findMatchingModel, and
 * become insert or update operations applied in batches through the ContentResolver. Deletes go
 * straight through the BaseModelProvider. Subclasses pass in the URI, provider and data source,
 * and may change the matching or the start time.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.IntegerRes;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.provider.dao.BaseModelProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentSync<T extends IModel> extends ModelSync<T> {

    private final String tag = ContentSync.class.getSimpleName();

    private ContentResolver resolver;
    private BaseModelProvider<T> dataAccess;
    private Uri uri;
    /**
     * Read from resources; a pending operation list is flushed once it grows past this count.
     */
    private int batchSize;

    public ContentSync(Context context, SyncObjectType syncType, com.solnonia.vtlib.api.ModelSync<T> dataSource, Uri uri, BaseModelProvider<T> dataAccess) {
        super(context, syncType, dataSource);
        this.resolver = context.getContentResolver();
        this.uri = uri;
        this.dataAccess = dataAccess;
        this.batchSize = context.getResources().getInteger(IntegerRes.max_operations_per_batch);
    }

    protected BaseModelProvider<T> getDataAccess() {
        return dataAccess;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * After a full sync, delete local records that have a server id but are no longer
     * returned by the server.
     */
    @Override
    protected void afterSync(Account account, ModelChanges.Builder<T> changes) {
        // get all fetched (server records)
        List<T> serverRecords = fetchChanges(account, SyncRequestType.FULL_SYNC, changes);

        // get all local records
        long userId = AccountUtils.getUserId(getContext(), account);
        List<T> localRecords = dataAccess.findAllForUser(userId);

        // store fetched records in a map for easy lookup
        android.support.v4.util.LongSparseArray fetchedMap = new android.support.v4.util.LongSparseArray();
        // The FULL_SYNC fetch above has already applied creates, updates and server deletions and
        // advanced the metrics; this map only serves the lookup by server id below.
        for (T rec : serverRecords) {
            fetchedMap.append(rec.getServerId(), rec);
        }

        // loop over local records
        for (T localRec : localRecords) {

            // if the local record has been synced with the server and the server record can
            // NOT be found, then it has been deleted
            if (localRec.getServerId() != 0 && fetchedMap.get(localRec.getServerId()) == null) {
                // server record has been deleted, delete the local record
                dataAccess.deleteById(localRec.getId());
                // The deletion goes into the same builder, so onChangesReady sees it with the rest
                // of this run's changes.
                changes.delete(localRec);
            }

        }

    }

    @Override
    protected void applyCreatedModels(Account account, List<T> fetched, ModelChanges.Builder<T> changes) {
        // One operation is built per new or newer server model, and the list is applied whenever
        // it exceeds the batch size, then once more at the end. For example, with a batch size of
        // 100 the list is applied when it reaches 101 operations.
        ArrayList<ContentProviderOperation> updateList = new ArrayList<>(fetched.size());
        for (T serverHistory : fetched) {
            // When a match exists, only a strictly later server change date leads to an update;
            // equal or older copies are skipped and not recorded as changes.
            T existing = findMatchingModel(serverHistory);

            if (existing == null) {
                // Never seen this model, add it.
                addCreateOperation(account, updateList, serverHistory);
                changes.create(serverHistory);
            } else if (serverHistory.getLastChangedDate().isAfter(existing.getLastChangedDate())) {
                // The server copy is newer, update the local record.
                addUpdateOperation(account, updateList, existing, serverHistory);
                changes.update(serverHistory);
            }

            if (updateList.size() > getBatchSize()) {
                VtUtils.applyBatch(getResolver(), updateList);
                updateList.clear();
            }
        }
        VtUtils.applyBatch(getResolver(), updateList);
    }

    @Override
    protected void applyFetched(Account account, List<T> local, List<T> fetched, ModelChanges.Builder<T> changes) {
        // Local and fetched models are paired by index and the fetched copy is always written over
        // the local row, with no date comparison. The local list must hold at least as many
        // entries as the fetched one.
        ArrayList<ContentProviderOperation> updateList = new ArrayList<>(fetched.size());

        for (int i = 0; i < fetched.size(); i++) {
            T localHistory = local.get(i);
            T newHistory = fetched.get(i);

            addUpdateOperation(account, updateList, localHistory, newHistory);
            changes.update(fetched.get(i));

            if (updateList.size() > batchSize) {
                VtUtils.applyBatch(getResolver(), updateList);
                updateList.clear();
            }
        }

        VtUtils.applyBatch(getResolver(), updateList);
    }


    protected T findMatchingModel(T serverModel) {
        // The default match is by server id; a model not yet stored locally yields null and is
        // inserted by applyCreatedModels.
        return queryByServerId(serverModel.getServerId());
    }

    @Override
    protected void applyServerDeletes(Account account, List<T> fetched, ModelChanges.Builder<T> changes) {
        for (T model : fetched) {
            // Server models with no local row are skipped, so unknown or repeated deletes change
            // nothing and are not recorded.
            T local = queryByServerId(model.getServerId());
            if (local != null) {
                getDataAccess().deleteByServerId(model.getServerId());
                changes.delete(local);
            }
        }
    }

    @Override
    protected void applyLocalDeletes(Account account, List<T> deleted, ModelChanges.Builder<T> changes) {
        for (T d : deleted) {
            // Deletion is by local id, so this also removes rows that never received a server id.
            getDataAccess().deleteById(d.getId());
            changes.delete(d);
        }
    }

    protected void addUpdateOperation(Account account, List<ContentProviderOperation> updateList, T localMatch, T serverHistory) {
        // Keep the local id and version number on the server copy.
        serverHistory.setId(localMatch.getId());
        serverHistory.setVersionNum(localMatch.getVersionNum());
        // With the local id and version copied over, the update is written to the existing row
        // instead of adding a new one.
        dataAccess.addUpdateOperation(updateList, serverHistory, false, true);
    }

    protected void addCreateOperation(Account account, List<ContentProviderOperation> updateList, T serverHistory) {
        dataAccess.addInsertOperation(updateList, serverHistory);
    }

    @Override
    protected List<T> getLocalNewModels(Account account) {
        long userId = AccountUtils.getUserId(getContext(), account);
        // These dirty server records are what pushNewModels sends, one request per model.
        return dataAccess.findDirtyServerRecords(userId);
    }

    @Override
    protected List<T> getLocalModifiedModels(Account account) {
        long userId = AccountUtils.getUserId(getContext(), account);
        // These findDeleting rows are what pushLocalUpdates hands to the data source's syncEach.
        return dataAccess.findDeleting(userId);
    }

    @Override
    protected List<T> getLocalDeletedModels(Account account) {
        long userId = AccountUtils.getUserId(getContext(), account);
        // These findDirtyNew rows are what pushDeletes sends, one at a time, through pushAll.
        return dataAccess.findDirtyNew(userId);
    }

    protected T queryByServerId(long serverId) {
        // The server id is passed as a selection argument on the server_id column, and readOne
        // builds the model from the resulting cursor.
        Cursor found = resolver.query(uri, null, "server_id=?", new String[]{String.valueOf(serverId)}, null);
        return dataAccess.readOne(found);
    }

    protected Long queryLocalIdByServerId(long serverId) {
        Long id = null;
        // Reads the first column of the first matching row; null means either no cursor came back
        // or no row matched.
        Cursor cursor = resolver.query(uri, null, "server_id=?", new String[]{String.valueOf(serverId)}, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }

        return id;
    }

    /**
     * @return the ContentResolver bound to this sync.
     */
    public ContentResolver getResolver() {
        return resolver;
    }


}

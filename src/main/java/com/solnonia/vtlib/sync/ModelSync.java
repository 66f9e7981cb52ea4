/*
 * Drives a two-way sync of one model type for an account. A request that passes the type filter
 * fetches server changes, pushes local new, modified and deleted models, runs afterSync on a full
 * sync, and hands the collected changes to onChangesReady. Subclasses supply local storage through
 * the abstract apply methods and the local-model hooks, while dataSource makes the server calls.
 * Request times kept per user, sync type and HTTP method in metricsStore bound each next fetch.
 * One ModelChanges.Builder is threaded through every step and built once at the end.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IModel;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.api.HttpMethod;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.crash.ExceptionLogger;
import com.solnonia.vtlib.error.ForeignKeyViolationException;
import com.solnonia.vtlib.error.InvalidOperationException;
import com.solnonia.vtlib.error.InvalidPropertyException;
import com.solnonia.vtlib.error.ObjectNotFoundException;
import com.solnonia.vtlib.error.UniqueConstraintViolationException;
import com.solnonia.vtlib.model.impl.RequestMetric;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.provider.dao.RequestMetricDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequest;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public abstract class ModelSync<T extends IModel> implements SyncTarget {

    private final String tag = this.getClass().getSimpleName();

    private Context context;
    private com.solnonia.vtlib.api.ModelSync<T> dataSource;
    private SyncObjectType syncType;
    /**
     * These are request object types, beyond this sync's own type and ALL, that also trigger it;
     * the set stays empty until a subclass calls enableSyncType.
     */
    private EnumSet<SyncObjectType> enabledTypes;
    /**
     * Set once from the data source endpoint. When the endpoint text contains "v2", requests carry
     * a user-id parameter and use the from-change-timestamp and from-deleted-at keys instead of
     * changedSince and deletedSince.
     */
    private boolean useV2;
    /**
     * Holds the last change time recorded per local user, sync type and HTTP method;
     * getLastRequestTime reads it and saveLastSync writes it.
     */
    private RequestMetricDao metricsStore;

    public ModelSync(Context context, SyncObjectType syncType, com.solnonia.vtlib.api.ModelSync<T> dataSource) {
        // Only the application context is kept in this field, not the caller's context.
        this.context = context.getApplicationContext();
        this.syncType = syncType;
        this.dataSource = dataSource;
        this.useV2 = dataSource.getEndpoint().contains("v2");
        this.metricsStore = new RequestMetricDao(context);
        this.enabledTypes = EnumSet.noneOf(SyncObjectType.class);
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public SyncObjectType getSyncType() {
        return syncType;
    }

    @Override
    public void sync(Account account, SyncRequest request) {
        // The sync runs for a request of its own type, for ALL, or for any type added with
        // enableSyncType; any other request is ignored without error.
        if (request.getObjectType() == getSyncType() || request.getObjectType() == SyncObjectType.ALL || enabledTypes.contains(request.getObjectType())) {
            syncByMode(account, request.getRequestType());
        }
    }

    private void syncByMode(Account account, SyncRequestType requestType) {
        ModelChanges.Builder<T> allChanges = new ModelChanges.Builder<>();

        // The first fetch is always incremental, even for a full sync; the wider full-window fetch
        // happens later in afterSync, after local changes have been pushed.
        fetchChanges(account, SyncRequestType.INCREMENTAL_SYNC, allChanges);

        // Pushing comes after fetching, so server-side edits are applied locally before local new,
        // modified and deleted models are sent.
        applyChanges(account, allChanges);

        // Only a full sync runs afterSync. In ContentSync it refetches the whole window and
        // removes local rows the server no longer returns.
        if (requestType == SyncRequestType.FULL_SYNC) {
            afterSync(account, allChanges);
        }

        // This runs once per sync run, even when nothing changed, with every create, update and
        // delete recorded in the builder.
        onChangesReady(account, allChanges.build());
    }

    /**
     * The query comes from addSyncParams, and returned models are applied as creates or updates
     * with their newest change date saved as the GET metric. Deletions are then fetched and
     * applied whether or not anything came back. The raw server list is returned to the caller.
     */
    protected List<T> fetchChanges(Account account, SyncRequestType syncMode, ModelChanges.Builder<T> changes) {
        Map<String, String> fetchParams = new HashMap<>();
        addSyncParams(account, fetchParams, syncMode);
        List<T> fetched = dataSource.fetch(account, fetchParams);
        // An empty fetch leaves the GET metric as it was, so the next incremental fetch starts
        // from the same time.
        if (fetched.size() > 0) {
            applyCreatedModels(account, fetched, changes);
            saveLastSync(account, fetched, HttpMethod.GET);
        }
        applyDeletions(account, changes);
        return fetched;
    }

    public List<T> fetchByIds(Account account, List<Long> ids, ModelChanges.Builder<T> changes) {
        // The null argument goes straight to the data source. Fetched models are applied like any
        // created models, but no metric is recorded.
        List<T> fetched = dataSource.fetchByIds(account, null, ids);
        applyCreatedModels(account, fetched, changes);
        return fetched;
    }

    /**
     * The server is asked for models deleted since the later of the last DELETE metric and the
     * sync start time. Matching local records are removed, and the DELETE metric moves to the
     * newest change date among them.
     */
    private void applyDeletions(Account account, ModelChanges.Builder<T> changes) {
        Map<String, String> params = new HashMap<>();
        if (useV2) {
            params.put("user-id", String.valueOf(AccountUtils.getUserId(context, account)));
        }
        String key = useV2 ? "from-deleted-at" : "deletedSince";
        DateTime lastDeletion = getLastRequestTime(account, HttpMethod.DELETE);
        params.put(key, DateTimeParser.zuluDateTimeMillisParser.print(lastDeletion));
        List<T> deleted = dataSource.fetchDefault(account, params);
        if (deleted.size() > 0) {
            applyServerDeletes(account, deleted, changes);
            saveLastSync(account, deleted, HttpMethod.DELETE);
        }
    }

    /** Perform necessary housecleaning after a full sync. */
    protected void afterSync(Account account, ModelChanges.Builder<T> changes) {

    }

    private void applyChanges(Account account, ModelChanges.Builder<T> changes) {
        pushNewModels(account, changes);
        pushLocalUpdates(account, changes);
        pushDeletes(account, changes);
    }

    private void pushNewModels(Account account, ModelChanges.Builder<T> changes) {
        List<T> newModels = getLocalNewModels(account);

        if (newModels.size() != 0) {
            List<T> pushed = new ArrayList<>(newModels.size());

            // Each model goes out in its own request, so a rejected model is handled alone and the
            // rest are still pushed.
            for (T driverHistory : newModels) {
                List<T> pushMe = Collections.singletonList(driverHistory);

                try {
                    // The server's reply is written over the local row by applyFetched, which
                    // pairs the single local and returned model by position.
                    List<T> result = dataSource.push(account, pushMe, null);
                    applyFetched(account, pushMe, result, changes);
                    pushed.addAll(result);
                } catch (ForeignKeyViolationException ex) {
                    ExceptionLogger.logException(ex);
                    handleRecordFailure(account, pushMe, ex, changes);
                } catch (ObjectNotFoundException ex) {
                    ExceptionLogger.logException(ex);
                    handleDeleteFailure(account, pushMe, ex, changes);
                } catch (InvalidOperationException ex) {
                    ExceptionLogger.logException(ex);
                    handleServerFailure(account, pushMe, ex, changes);
                } catch (InvalidPropertyException ex) {
                    ExceptionLogger.logException(ex);
                    handleRetryFailure(account, pushMe, ex, changes);
                } catch (UniqueConstraintViolationException ex) {
                    ExceptionLogger.logException(ex);
                    handleConflictFailure(account, pushMe, ex, changes);
                }
            }

            // Only successfully pushed results count here. Their newest change date becomes the
            // GET metric, which moves the next incremental fetch forward past these pushes.
            saveLastSync(account, pushed, HttpMethod.GET);
        }
    }

    private void handleRetryFailure(Account account, List<T> pushMe, InvalidPropertyException ex, ModelChanges.Builder<T> results) {
        // Push failed, apply the server copy of the model.
        applyServerModel(account, pushMe, results);
    }

    void handleConflictFailure(Account account, List<T> models, UniqueConstraintViolationException ex, ModelChanges.Builder<T> results) {
        // Delete the local record, and get the server record.
        applyLocalDeletes(account, models, results);
        // The exception's id is taken as the server id of the record that already exists; zero
        // means none was given, and then only the local delete happens.
        if (ex.getExistingObjectId() != 0) {
            fetchByIds(account, Collections.singletonList((long) ex.getExistingObjectId()), results);
        }
    }

    void handleDeleteFailure(Account account, List<T> models, ObjectNotFoundException ex, ModelChanges.Builder<T> changes) {
        applyLocalDeletes(account, models, changes);
    }

    void handleRecordFailure(Account account, List<T> pushMe, ForeignKeyViolationException ex, ModelChanges.Builder<T> results) {
        // Push failed because a foreign key constraint was violated; apply the server copy of the model.
        applyServerModel(account, pushMe, results);
    }

    void handleServerFailure(Account account, List<T> pushMe, InvalidOperationException ex, ModelChanges.Builder<T> results) {
        // The server copy takes precedence.
        applyServerModel(account, pushMe, results);
    }

    /**
     * Fetch the server copy of the model with the same server id as the source model and apply it;
     * the local model is deleted if it has no server id or the server has no copy.
     *
     * @param models  The models to apply.
     * @param results The ModelChanges builder to apply changes to.
     */
    private void applyServerModel(Account account, List<T> models, ModelChanges.Builder<T> results) {
        // Only the first model's server id is read, and the callers here always pass
        // single-element lists. A server id of zero means the model never reached the server, so
        // there is nothing to fetch.
        long serverId = models.get(0).getServerId();
        if (serverId == 0) {
            applyLocalDeletes(account, models, results);
        } else {
            List<T> serverCopy = dataSource.fetchByIds(account, null, Collections.singletonList(serverId));

            if (!serverCopy.isEmpty()) {
                applyFetched(account, models, serverCopy, results);
            } else {
                applyLocalDeletes(account, models, results);
            }
        }
    }

    private void pushLocalUpdates(Account account, ModelChanges.Builder<T> changes) {
        List<T> localUpdates = getLocalModifiedModels(account);
        // All modified models are sent together, and whatever the data source returns is handed to
        // applyServerDeletes and treated as deleted on the server.
        List<T> deletions = dataSource.syncEach(account, localUpdates);
        applyServerDeletes(account, deletions, changes);
    }

    /**
     * Deletes are pushed one at a time like new models, and each answer is applied to its own
     * model. Unlike that path, failures here are not logged and no metric is saved.
     */
    private void pushDeletes(Account account, ModelChanges.Builder<T> changes) {
        List<T> localDeletes = getLocalDeletedModels(account);
        if (localDeletes.size() != 0) {
            for (T delete : localDeletes) {
                List<T> pushMe = Collections.singletonList(delete);

                try {
                    applyFetched(account, pushMe, dataSource.pushAll(account, pushMe), changes);
                } catch (ForeignKeyViolationException ex) {
                    handleRecordFailure(account, pushMe, ex, changes);
                } catch (ObjectNotFoundException ex) {
                    handleDeleteFailure(account, pushMe, ex, changes);
                } catch (InvalidOperationException ex) {
                    handleServerFailure(account, pushMe, ex, changes);
                } catch (InvalidPropertyException ex) {
                    handleRetryFailure(account, pushMe, ex, changes);
                } catch (UniqueConstraintViolationException ex) {
                    handleConflictFailure(account, pushMe, ex, changes);
                }
            }
        }
    }

    /***************************************************************
     * Syncables that have local-only records uploaded should override this.
     ***************************************************************/

    protected List<T> getLocalNewModels(Account account) {
        // By default there is nothing to push, so pushNewModels sends no request.
        return Collections.emptyList();
    }

    protected List<T> getLocalDeletedModels(Account account) {
        // By default there are no deletes, so pushDeletes does nothing.
        return Collections.emptyList();
    }

    protected List<T> getLocalModifiedModels(Account account) {
        // This default is an empty list, which pushLocalUpdates still passes to syncEach.
        return Collections.emptyList();
    }

    /**
     * Update local models with data from the server. The ModelChanges.Builder is populated.
     */
    protected abstract void applyFetched(Account account, List<T> updated, List<T> existing, ModelChanges.Builder<T> results);

    /**
     * Update local models with data from the server. The ModelChanges.Builder is populated.
     */
    protected abstract void applyCreatedModels(Account account, List<T> created, ModelChanges.Builder<T> changes);

    /**
     * Delete the local records matching the given server models.
     * The ModelChanges.Builder is populated.
     */
    protected abstract void applyServerDeletes(Account account, List<T> models, ModelChanges.Builder<T> changes);

    /**
     * Delete the local instances of the models.
     * The ModelChanges.Builder is populated.
     */
    protected abstract void applyLocalDeletes(Account account, List<T> deleted, ModelChanges.Builder<T> results);

    protected void addSyncParams(Account account, Map<String, String> fetchParams, SyncRequestType requestType) {
        if (useV2) {
            fetchParams.put("user-id", String.valueOf(AccountUtils.getUserId(context, account)));
        }
        String key = useV2 ? "from-change-timestamp" : "changedSince";
        // An incremental fetch starts at the later of the last GET metric and the sync start time.
        // A full sync always starts at the sync start time, so it re-reads the whole retention
        // window.
        if (requestType != SyncRequestType.FULL_SYNC) {
            DateTime lastChange = getLastRequestTime(account, HttpMethod.GET);
            fetchParams.put(key, DateTimeParser.zuluDateTimeMillisParser.print(lastChange));
        } else {
            DateTime startTime = getSyncStartTime(account);
            fetchParams.put(key, DateTimeParser.zuluDateTimeMillisParser.print(startTime));
        }
    }

    /**
     * The result is midnight today minus the user's data retention days; for example, 30 retention
     * days gives midnight 30 days before today. Subclasses override this to widen or narrow the
     * window.
     */
    protected DateTime getSyncStartTime(Account account) {
        long localUserId = AccountUtils.getUserId(context, account);
        int numDays = UserPreferenceUtils.getDataRetentionDays(context, localUserId);
        DateTime startOfToday = DateTime.now().withTimeAtStartOfDay();
        return startOfToday.minusDays(numDays);
    }

    /**
     * Save the latest change date of the given models as the request metric for this sync type.
     *
     * @param method   The HTTP method used.
     */
    private void saveLastSync(Account account, List<T> requests, HttpMethod method) {
        DateTime lastChanged = findLatestChangeDate(requests);

        // A null date means the list was empty, and the stored metric is kept as it was.
        if (lastChanged != null) {
            long localUserId = AccountUtils.getUserId(context, account);
            metricsStore.replaceMetric(localUserId, getSyncType(), method, lastChanged);
        }
    }

    /**
     * Returns the latest getLastChangedDate in the list, or null for an empty list. With dates of
     * 10:00, 12:00 and 11:00 the result is 12:00, and a tie keeps the earlier element because only
     * a strictly later date replaces it.
     */
    private DateTime findLatestChangeDate(List<T> requests) {
        DateTime lastChanged = null;

        if (requests.isEmpty()) {
            lastChanged = null;
        } else {
            lastChanged = requests.get(0).getLastChangedDate();

            for (int i = 1; i < requests.size(); i++) {
                DateTime next = requests.get(i).getLastChangedDate();

                if (next.isAfter(lastChanged)) {
                    lastChanged = next;
                }
            }
        }

        return lastChanged;
    }

    /**
     * Get the date of the last HTTP request for the given type of model, but no earlier
     * than the sync start time.
     */
    private DateTime getLastRequestTime(Account account, HttpMethod method) {
        long localUserId = AccountUtils.getUserId(context, account);
        RequestMetric lastRequest = metricsStore.findMetric(localUserId, getSyncType(), method);
        DateTime changedSince = getSyncStartTime(account);

        // The stored metric wins when it is at or after the start time. With 7 retention days, a
        // metric from 2 days ago is used, while one from 10 days ago gives way to the start of the
        // window.
        if ((lastRequest != null) && !changedSince.isAfter(lastRequest.getTimestamp())) {
            changedSince = lastRequest.getTimestamp();
        }

        return changedSince;
    }

    protected boolean enableSyncType(SyncObjectType type) {
        // Returns false when the type was already enabled, since the EnumSet holds each type only
        // once.
        return enabledTypes.add(type);
    }

    /**
     * Called with the model changes collected during a sync.
     */
    protected void onChangesReady(Account account, ModelChanges<T> modelChanges) {
    }

}

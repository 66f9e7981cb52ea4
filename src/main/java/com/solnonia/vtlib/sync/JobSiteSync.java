/*
 * Syncs job sites through ContentSync and enables the work order sync type when constructed.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.JobsiteTable;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class JobSiteSync extends ContentSync<JobSite> {
    public JobSiteSync(Context context) {
        super(context, SyncObjectType.JOB_SITE, new com.solnonia.vtlib.api.JobSiteApi(context),
                JobsiteTable.jobsiteUri, new JobSiteDao(context));
        enableSyncType(SyncObjectType.WORK_ORDER);
    }

    /**
     * Starting at the epoch gives job sites no retention cutoff, unlike the day-bounded syncs.
     */
    @Override protected DateTime getSyncStartTime(Account account) {
        return new DateTime(0L);
    }
}

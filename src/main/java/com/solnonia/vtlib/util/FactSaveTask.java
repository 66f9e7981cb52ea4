/*
 * Saves a fact off the main thread. The background step stamps the fact with the Android release
 * and the software version, marks it DIRTY and inserts it. After that, an incremental fact sync is
 * requested for the account.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.provider.dao.FactDao;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

class FactSaveTask extends AsyncTask<Void, Void, Void> {

    final Fact fact;
    final Context context;
    final IVtAccount account;

    FactSaveTask(Fact fact, Context context, IVtAccount account) {
        this.fact = fact;
        this.context = context;
        this.account = account;
    }

    @Override protected Void doInBackground(Void... params) {
        fact.putField("ANDROID_VERSION", Build.VERSION.RELEASE);
        fact.putField("SOFTWARE_VERSION", VersionUtils.getSoftwareVersion(context));
        fact.setRestState(RestState.DIRTY);

        FactDao factDao = new FactDao(context);

        factDao.insert2(fact);

        return null;
    }

    /**
     * Runs on the main thread after doInBackground returns, so the sync is requested only after
     * the insert call has finished.
     */
    @Override protected void onPostExecute(Void param) {
        SyncRequester.getInstance(context).requestFactSync(SyncRequestType.INCREMENTAL_SYNC, account);
    }

}

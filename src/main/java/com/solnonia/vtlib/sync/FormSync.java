/*
 * Syncs forms through ContentSync and enables the inspection sync type at construction.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.provider.FormTable;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;

import org.joda.time.DateTime;

public class FormSync extends ContentSync<Form> {
    public FormSync(Context context) {
        super(context, SyncObjectType.FORM, new com.solnonia.vtlib.api.FormApi(context),
                FormTable.contentUri, new FormProvider(context));
        enableSyncType(SyncObjectType.INSPECTION);
    }

    /**
     * The start is the Unix epoch, so, unlike the retention-based syncs, no recent-days limit
     * applies.
     */
    @Override protected DateTime getSyncStartTime(Account account) {
        return new DateTime(0L);
    }
}

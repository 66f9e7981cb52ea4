/*
 * Syncs mileage records through ContentSync, matching incoming records to local ones by tag.
 */
package com.solnonia.vtlib.sync;

import android.content.Context;

import com.solnonia.vtlib.model.impl.Mileage;
import com.solnonia.vtlib.provider.MileageTable;
import com.solnonia.vtlib.provider.dao.MileageDao;
import com.solnonia.vtlib.sync.request.SyncObjectType;

public class MileageSync extends ContentSync<Mileage> {
    private MileageDao mileageDb;

    public MileageSync(Context context) {
        super(context, SyncObjectType.MILEAGE, new com.solnonia.vtlib.api.MileageApi(context),
                MileageTable.contentUri, new MileageDao(context));
        // A second MileageDao kept here gives typed access to getByTag without casting the
        // parent's data access.
        mileageDb = new MileageDao(context);
    }

    @Override protected Mileage findMatchingModel(Mileage mileage) {
        return mileageDb.getByTag(mileage.getTag());
    }
}

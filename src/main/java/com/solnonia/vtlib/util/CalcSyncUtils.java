/*
 * Marks a driver calc with a rest state, writes it through DriverCalcDao, then requests an
 * incremental driver calc sync for the account. Delete sets DELETING and updates the existing row
 * rather than removing it locally. Update inserts the edits as a DIRTY row. Save updates the
 * existing row as DIRTY.
 */
package com.solnonia.vtlib.util;

import static com.solnonia.vtlib.sync.request.SyncRequestType.INCREMENTAL_SYNC;

import android.content.Context;

import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.provider.dao.DriverCalcDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

public class CalcSyncUtils {
  public static void deleteDriverCalc(Context context, IDriverCalc driverCalc, IVtAccount account) {
    // The state is set before the DAO write so the stored row already carries it when the sync
    // request runs.
    driverCalc.setRestState(RestState.DELETING);
    DriverCalcDao driverCalcDao = new DriverCalcDao(context);
    driverCalcDao.update2(driverCalc);

    SyncRequester.getInstance(context).requestDriverCalcSync(INCREMENTAL_SYNC, account);
  }

  public static void updateDriverCalc(Context context, IDriverCalc driverCalcEdits, IVtAccount account) {
    driverCalcEdits.setRestState(RestState.DIRTY);
    DriverCalcDao driverCalcDao = new DriverCalcDao(context);
    driverCalcDao.insert2(driverCalcEdits);

    SyncRequester.getInstance(context).requestDriverCalcSync(INCREMENTAL_SYNC, account);
  }

  public static void saveDriverCalc(Context context, IDriverCalc driverCalc, IVtAccount account) {
    driverCalc.setRestState(RestState.DIRTY);
    DriverCalcDao driverCalcDao = new DriverCalcDao(context);
    driverCalcDao.update2(driverCalc);

    SyncRequester.getInstance(context).requestDriverCalcSync(INCREMENTAL_SYNC, account);
  }
}

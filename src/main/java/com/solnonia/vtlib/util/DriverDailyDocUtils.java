/*
 * Builds driver daily documents linked to the current daily and persists them with a rest state
 * before requesting an incremental driver daily document sync for the account. Creation only fills
 * the user id and daily id and writes nothing, so the caller must pass the result to one of the
 * write methods. Update inserts a row, while save and delete update an existing one, with delete
 * marking it DELETING instead of DIRTY.
 */
package com.solnonia.vtlib.util;

import static com.solnonia.vtlib.sync.request.SyncRequestType.INCREMENTAL_SYNC;

import android.content.Context;

import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.provider.dao.DriverDailyDocumentDao;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import org.joda.time.DateTime;

public class DriverDailyDocUtils {
  public static DriverDailyDocument createDriverDailyDocument(IVtAccount account) {
    IHosAlgorithm hosAlg = account.getHosAlg();

    DriverDailyDocument driverDailyDocument = new DriverDailyDocument();
    driverDailyDocument.setUserId(account.getUserPrefs().getUserId());
    // The daily id comes from whatever daily the HOS algorithm resolves for the current moment,
    // not from a date chosen by the caller.
    driverDailyDocument.setDriverDailyId(hosAlg.getDaily(DateTime.now()).getId());

    return driverDailyDocument;
  }

  public static void updateDriverDailyDocument(Context context, IVtAccount account, DriverDailyDocument driverDailyDocument) {
    driverDailyDocument.setRestState(RestState.DIRTY);
    DriverDailyDocumentDao driverDailyDocumentDao = new DriverDailyDocumentDao(context);
    driverDailyDocumentDao.insert2(driverDailyDocument);

    SyncRequester.getInstance(context).requestDriverDailyDocumentSync(INCREMENTAL_SYNC, account);
  }

  public static void saveDriverDailyDocument(Context context, IVtAccount account, DriverDailyDocument driverDailyDocument) {
    driverDailyDocument.setRestState(RestState.DIRTY);
    DriverDailyDocumentDao driverDailyDocumentDao = new DriverDailyDocumentDao(context);
    driverDailyDocumentDao.update2(driverDailyDocument);

    SyncRequester.getInstance(context).requestDriverDailyDocumentSync(INCREMENTAL_SYNC, account);
  }

  public static void deleteDriverDailyDocument(Context context, IVtAccount account, DriverDailyDocument driverDailyDocument) {
    // Each write method sets the rest state before the DAO call so the stored row carries it when
    // the requested sync runs.
    driverDailyDocument.setRestState(RestState.DELETING);
    DriverDailyDocumentDao driverDailyDocumentDao = new DriverDailyDocumentDao(context);
    driverDailyDocumentDao.update2(driverDailyDocument);

    SyncRequester.getInstance(context).requestDriverDailyDocumentSync(INCREMENTAL_SYNC, account);
  }
}

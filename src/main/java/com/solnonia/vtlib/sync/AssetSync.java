/*
 * Syncs assets with no date limit and keeps the user's current vehicle and trailer in step. After
 * changes are applied, an updated asset matching the vehicle or trailer asset id in the user's
 * preferences refreshes the assets in use and the stored truck and trailer names. Requests for
 * driver history, ELD malfunction, inspection, asset event or VBUS_DATA also run this sync.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.UserPreferences;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DriverDailyUtils;

import org.joda.time.DateTime;

public class AssetSync extends ContentSync<Asset> {

    public AssetSync(Context context) {
        super(context, SyncObjectType.ASSET, new com.solnonia.vtlib.api.AssetSync(context), AssetTable.assetUri, new AssetProvider(context));
        enableSyncType(SyncObjectType.DRIVER_HISTORY);
        enableSyncType(SyncObjectType.ELD_MALFUNCTION);
        enableSyncType(SyncObjectType.INSPECTION);
        enableSyncType(SyncObjectType.ASSET_EVENT);
        enableSyncType(SyncObjectType.VBUS_DATA);
    }

    @Override
    protected DateTime getSyncStartTime(Account account) {
        // An epoch start means full syncs, and the lower bound for incremental fetches, cover all
        // assets.
        return new DateTime(0L);
    }

    @Override
    protected void onChangesReady(Account account, ModelChanges<Asset> modelChanges) {
        super.onChangesReady(account, modelChanges);

        // Only updated assets are checked; created or deleted assets never trigger the refresh.
        if (modelChanges.getUpdateList().size() > 0) {
            boolean assetsUsedModified = false;
            IVtAccount vtAccount = AccountSessionManager.getInstance(getContext()).findAccountByName(account.name);


            IUserPreferences prefs;
            if (vtAccount != null) {
                prefs = vtAccount.getUserPrefs();
            } else {
                long userId = AccountUtils.getUserId(getContext(), account);
                prefs = new UserPreferences(getContext(), userId, account.name, false);
            }

            for (Asset asset : modelChanges.getUpdateList()) {
                if (asset.getServerId() == prefs.getVehicleAssetId() || asset.getServerId() == prefs.getTrailerAssetId()) {
                    assetsUsedModified = true;
                    break;
                }
            }

            if (assetsUsedModified && vtAccount != null) {
                DriverDailyUtils.updateAssetsUsed(vtAccount);
                // Reload vehicle and trailer ids
                AssetManager assetManager = new AssetManager(vtAccount);
                // The AssetManager is created after updateAssetsUsed has run, and the vehicle and
                // trailer names it returns are written into the preferences.
                prefs.setTruckId(assetManager.getVehicle().getName());
                prefs.setTrailerId(assetManager.getTrailer().getName());
            }
        }
    }

}

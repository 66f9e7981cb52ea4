/*
 * Manages stored assets (vehicles and trailers) through AssetProvider, along with the vehicle and
 * trailer choices kept in the account's user preferences. Each write sets a RestState on the asset
 * before storing it. Reading the current vehicle or trailer first fills in missing asset ids from
 * the stored names. Co-driver syncing copies these choices to each co-driver and requests a
 * preference sync for each one.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import java.util.List;

public class AssetManager {

    private AssetProvider assetStore;
    private IVtAccount account;
    private IUserPreferences prefs;
    private Context context;

    /**
     * Shared placeholder for "no trailer". getTrailer returns it when no stored trailer is found,
     * and getTrailerForDaily maps a daily trailer id equal to its name to it.
     */
    public static final Asset noAsset = new Asset().setName("None").setAssetType(AssetType.TRAILER).setVin("None");

    public AssetManager(IVtAccount iAccount) {
        account = iAccount;
        prefs = iAccount.getUserPrefs();
        context = VtApplication.getInstance();
        assetStore = new AssetProvider(context);
    }

    public void createAsset(String name, String vin, String licPlate, AssetType assetType) {
        Asset asset = new Asset()
            .setName(name)
            .setAssetType(assetType)
            .setLicensePlate(licPlate)
            .setVin(vin);

        // Marked DIRTY before the insert, so the stored row carries that state.
        asset.setRestState(RestState.DIRTY);
        assetStore.insert2(asset);
    }

    public void deleteAsset(Asset asset) {
        // The row is not removed here; it is updated with the DELETING state instead.
        asset.setRestState(RestState.DELETING);
        assetStore.update2(asset);
    }

    public void updateAsset(Asset asset) {
        asset.setRestState(RestState.DIRTY);
        assetStore.update2(asset);
    }

    public List<Asset> getAssets(int offset, int pageSize) {
        return assetStore.queryPage(offset, pageSize);
    }

    public long getAssetCount() {
        return assetStore.countActiveAssets();
    }

    public Asset getAssetById(long id) {
        Asset asset = (Asset) assetStore.findById(id);
        return asset;
    }

    public Asset getAssetByName(String name, AssetType assetType) {
        return assetStore.findByNameAndType(name, assetType);
    }

    public boolean hasAsset(String name, AssetType assetType) {
        return getAssetByName(name, assetType) != null;
    }

    public void syncCoDrivers() {
        for (IVtAccount iCoDriver : account.getCoDrivers()) {
            Account acc = AccountUtils.findAccount(context, iCoDriver
                .getAccountName());

            // Prefs are copied before the sync request, so the request follows the updated values.
            copyAssetPrefs(iCoDriver);

            SyncRequester.getInstance(context).requestAccountSync(acc,
                SyncObjectType.USER_PREFERENCE, SyncRequestType.INCREMENTAL_SYNC);

        }
    }

    public void copyAssetPrefs(IVtAccount driver2) {
        driver2.getUserPrefs().setVehicleAssetId(prefs.getVehicleAssetId());
        driver2.getUserPrefs().setTrailerAssetId(prefs.getTrailerAssetId());
        driver2.getUserPrefs().setTruckId(prefs.getTruckId());
        driver2.getUserPrefs().setTrailerId(prefs.getTrailerId());

        DriverDailyUtils.updateAssetsUsed(driver2);
    }

    public Form getForm(Asset asset) {
        List<Long> formIds = asset.getFormIds();

        // Only the first linked form is loaded; an asset with an empty form id list gives null.
        if (formIds.size() > 0) {
            return (Form) new FormProvider(context).findById(formIds.get(0));
        }

        return null;
    }

    public Asset getTrailer() {
        fixAssetIds();
        Asset trailer = (Asset) assetStore.findById(prefs.getTrailerAssetId());

        return trailer != null ? trailer : noAsset;
    }

    public Asset getVehicle() {
        fixAssetIds();
        // Unlike getTrailer, there is no placeholder fallback; the result of findById is returned
        // as is.
        return (Asset) assetStore.findById(prefs.getVehicleAssetId());
    }

    public Asset getTrailerForDaily(IDriverDaily iDaily) {
        return iDaily.getTrailerId().equals(noAsset.getName()) ? noAsset :
            getAssetByName(iDaily.getTrailerId(), AssetType.TRAILER);
    }

    public Asset getVehicleForDaily(IDriverDaily iDaily) {
        return getAssetByName(iDaily.getVehicleId(), AssetType.VEHICLE);
    }

    @Deprecated
    private void fixAssetIds() {
        // Returns at once only when both ids are zero or more. Otherwise both names are looked up
        // again. For example, trailer id -1 with vehicle id 5 still resolves the vehicle from
        // getTruckId and can replace the 5.
        if (prefs.getTrailerAssetId() >= 0 && prefs.getVehicleAssetId() >= 0) {
            return;
        }

        Asset vehicle = getAssetByName(prefs.getTruckId(), AssetType.VEHICLE);

        if (vehicle != null) {
            prefs.setVehicleAssetId(vehicle.getId());
        }

        Asset trailer = getAssetByName(prefs.getTrailerId(), AssetType.TRAILER);

        if (trailer != null) {
            prefs.setTrailerAssetId(trailer.getId());
        }

        // A preference sync is requested only when at least one id was set.
        if (vehicle != null || trailer != null) {
            SyncRequester.getInstance(VtApplication.getInstance())
                .requestUserPreferenceSync(SyncRequestType.INCREMENTAL_SYNC, account);
        }
    }
}

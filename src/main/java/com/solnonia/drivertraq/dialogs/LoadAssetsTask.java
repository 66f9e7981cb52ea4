/*
 * Reads all assets in the background and sorts them into vehicle and trailer lists for
 * SwitchTruckDialog. On the main thread it refills the lists backing the dialog's adapters. It
 * also sets loadingAssets and shows the loading text while it runs, so a rebuilt dialog view can
 * show the indicator again.
 */
package com.solnonia.drivertraq.dialogs;

import android.os.AsyncTask;
import android.view.View;

import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.util.AssetManager;

import java.util.ArrayList;
import java.util.List;

class LoadAssetsTask extends AsyncTask<Void, Void, AssetLists>
{
    final SwitchTruckDialog dialog;

    LoadAssetsTask(SwitchTruckDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // onCreateDialog reads this flag to set the loading text's visibility when the view is
        // rebuilt.
        dialog.loadingAssets = true;
        dialog.loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    protected AssetLists doInBackground(Void... voids)
    {
        List<Asset> vehicleList = new ArrayList<>();
        List<Asset> trailerList = new ArrayList<>();

        // The no-asset entry goes first, so the trailer list always has a "none" choice at index
        // 0; the vehicle list has no such entry.
        trailerList.add(AssetManager.noAsset);
        List<Asset> dbList = new ArrayList<>();
        // Runs on a worker thread and only reads from the shared asset manager.
        long assetCount = dialog.assetManager.getAssetCount();
        long oldCount;

        // Load the assets in pages of 250 until all are read or no more arrive
        while (dbList.size() < assetCount)
        {
            // Remembers the size before the page is added, so a page that adds nothing can be
            // detected.
            oldCount = dbList.size();
            // The offset is the number read so far. For a count of 600, pages start at 0, 250 and
            // 500, and the loop ends at 600.
            dbList.addAll(dialog.assetManager.getAssets(250, dbList.size()));

            // Stops on cancellation, or when a page adds nothing. The second case keeps the loop
            // from spinning if fewer assets arrive than the count promised.
            if (this.isCancelled() || dbList.size() == oldCount)
            {
                break;
            }
        }

        for (Asset a : dbList)
        {
            // Assets whose type is neither VEHICLE nor TRAILER go into neither list.
            switch (a.getAssetType())
            {
                case VEHICLE:
                    vehicleList.add(a);
                    break;
                case TRAILER:
                    trailerList.add(a);
                    break;
            }
        }

        return new AssetLists(vehicleList, trailerList);
    }

    @Override
    protected void onPostExecute(AssetLists result)
    {
        // AsyncTask calls this only when the task was not cancelled, so a replaced or cancelled
        // load never touches the dialog.
        onLoadFinished(result);
    }

    protected void onLoadFinished(AssetLists lists)
    {
        super.onPostExecute(lists);
        dialog.loadingAssets = false;
        // The lists are cleared and refilled in place because the adapters wrap these same list
        // objects; assigning new lists would leave the adapters showing stale data.
        dialog.vehicleList.clear();
        dialog.trailerList.clear();

        dialog.vehicleList.addAll(lists.vehicles);
        dialog.trailerList.addAll(lists.trailers);

        dialog.trailerAdapter.notifyDataSetChanged();
        dialog.vehicleAdapter.notifyDataSetChanged();

        dialog.loadingText.setVisibility(View.GONE);

        // In spinner mode the spinners are moved to the current vehicle and trailer once the new
        // items are in place.
        if (dialog.useSpinners)
        {
            dialog.selectCurrentAssets();

        }
        else
        {
            dialog.vehicleAdapter.resetAllAssets();
            dialog.trailerAdapter.resetAllAssets();
        }
    }
}

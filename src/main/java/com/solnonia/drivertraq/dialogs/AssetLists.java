/*
 * Holds the vehicle and trailer lists that LoadAssetsTask builds in the background and hands to
 * its main-thread completion step.
 */
package com.solnonia.drivertraq.dialogs;

import com.solnonia.vtlib.model.impl.Asset;

import java.util.List;

class AssetLists
{
    public final List<Asset> vehicles;
    public final List<Asset> trailers;

    AssetLists(List<Asset> vehicles, List<Asset> trailers)
    {
        this.vehicles = vehicles;
        this.trailers = trailers;
    }
}

/*
 * Refreshes a DriverLogFormDialog's vehicle and trailer when a change is reported on the driver
 * daily URI, writing the newly resolved assets straight into the dialog's package-private fields
 * and then redrawing the two asset fields.
 */
package com.solnonia.drivertraq.dialogs;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.solnonia.vtlib.provider.DriverDailyTable;
import com.solnonia.vtlib.provider.UserTable;

class DailyChangeObserver extends ContentObserver {

	final DriverLogFormDialog owner;

	DailyChangeObserver(DriverLogFormDialog owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		if (uri.equals(DriverDailyTable.driverDailyUri)) {
			owner.vehicle = owner.assetResolver.getVehicleForDaily(owner.daily);
			owner.trailer = owner.assetResolver.getTrailerForDaily(owner.daily);
			owner.updateAssets();
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		// Forwards UserTable.contentUri, so a change reported without a URI refreshes only if that
		// URI equals driverDailyUri.
		onChange(selfChange, UserTable.contentUri);
	}
}

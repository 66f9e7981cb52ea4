/*
 * List preference for choosing the vehicle bus adapter type; it refuses Bluetooth adapters on
 * devices that lack Bluetooth.
 */
package com.solnonia.vtlib.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.util.DeviceFeatures;
import com.solnonia.vtlib.vbus.service.VbusAdapterType;

public class VbusDeviceListPreference extends ListPreference {

	public VbusDeviceListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setValue(String value) {
		// valueOf throws for any string that is not a VbusAdapterType constant name, so every
		// entry value in the list must match a constant name exactly.
		VbusAdapterType adapterType = VbusAdapterType.valueOf(value);
		
		// Only these seven adapter types count as Bluetooth; every other type is accepted without
		// a Bluetooth check.
		boolean isBluetoothDevice = adapterType == VbusAdapterType.BAFXProducts
				|| adapterType == VbusAdapterType.CalAmpLmu4230BT
				|| adapterType == VbusAdapterType.ELM327
				|| adapterType == VbusAdapterType.FOX3
				|| adapterType == VbusAdapterType.Geometris
				|| adapterType == VbusAdapterType.VIACONT
				|| adapterType == VbusAdapterType.VgateScan;
		
		// When the choice is refused, the alert is shown and super.setValue is never called, so
		// the stored value stays as it was.
		if (isBluetoothDevice && !DeviceFeatures.hasBluetooth(getContext())) {
			AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(ResourceIds.vbus_bluetooth_not_supported_title)
				.setMessage(ResourceIds.vbus_bluetooth_not_supported_description)
				.setPositiveButton("OK", null)
				.create();

			dialog.show();
		} else {
			super.setValue(value);
		}
	}
}

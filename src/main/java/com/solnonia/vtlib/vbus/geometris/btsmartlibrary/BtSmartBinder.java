/*
 * Wraps a BtSmartService in a Binder so that any code holding the binder can reach the service
 * instance.
 */
package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import android.os.Binder;

public class BtSmartBinder extends Binder
{
	public BtSmartBinder(BtSmartService service)
	{
		this.service = service;
	}

	final BtSmartService service;
}

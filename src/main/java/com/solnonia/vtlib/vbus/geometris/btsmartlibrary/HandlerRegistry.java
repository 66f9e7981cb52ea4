/*
 * Maps a service UUID and a characteristic UUID to the Handler registered for that pair, using an
 * outer map keyed by service and inner maps keyed by characteristic.
 */
package com.solnonia.vtlib.vbus.geometris.btsmartlibrary;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class HandlerRegistry
{
	/**
	 * Registering the same pair again replaces the earlier handler.
	 */
	public void register(UUID serviceUuid, UUID characteristicUuid, Handler handler)
	{
		HashMap<UUID, Handler> handlerMap = handlers.get(serviceUuid);
		// The inner map is created on the first registration for a service.
		if (handlerMap == null)
		{
			handlerMap = new HashMap<UUID, Handler>();
			handlers.put(serviceUuid, handlerMap);
		}

		handlerMap.put(characteristicUuid, handler);
	}

	/**
	 * An inner map stays in place even after its last handler is removed, and unknown UUIDs are
	 * ignored.
	 */
	public void unregister(UUID serviceUuid, UUID characteristicUuid)
	{
		HashMap<UUID, Handler> handlerMap = handlers.get(serviceUuid);
		if (handlerMap != null)
		{
			handlerMap.remove(characteristicUuid);
		}
	}

	public Handler getHandler(UUID serviceUuid, UUID characteristicUuid)
	{
		HashMap<UUID, Handler> handlerMap = handlers.get(serviceUuid);
		// Returns null when either the service or the characteristic has no registration.
		return (handlerMap == null) ? null : handlerMap.get(characteristicUuid);
	}

	private HashMap<UUID, HashMap<UUID, Handler>> handlers = new HashMap<UUID, HashMap<UUID, Handler>>();
}

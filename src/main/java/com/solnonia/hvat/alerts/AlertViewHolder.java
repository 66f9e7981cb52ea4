/*
 * Caches a row's four text views, found once by id, and the AssetEvent last bound to that row. The
 * stored event lets a row click read the event's location.
 */
package com.solnonia.hvat.alerts;

import android.view.View;
import android.widget.TextView;

import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.AssetEvent;

class AlertViewHolder {
	
	final AlertCursorAdapter adapter;
	TextView assetNameView;
	TextView dateView;
	TextView zoneNameView;
	TextView zoneDirectionView; 
	AssetEvent event;
	
	public AlertViewHolder(AlertCursorAdapter adapter, View view) {
		
		this.adapter = adapter;
		assetNameView = (TextView) view.findViewById(ViewIds.alertAssetName);
		dateView = (TextView) view.findViewById(ViewIds.alertDate);
		zoneNameView= (TextView) view.findViewById(ViewIds.alertZoneName);
		zoneDirectionView = (TextView) view.findViewById(ViewIds.alertZoneDirection);
	}

	public AssetEvent getEvent() {
		return event;
	}

	public void setEvent(AssetEvent event) {
		this.event = event;
	}
}

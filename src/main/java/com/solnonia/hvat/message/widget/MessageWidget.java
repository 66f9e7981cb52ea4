/*
 * Sends a message from a home-screen widget button, attaching the last position it has. onUpdate
 * registers one GPS listener, replacing any earlier one kept in the static activeListener, and
 * points every widget's button at a broadcast back to this class carrying actionName. onReceive
 * handles that broadcast by calling MessageHelper.sendMessage with the static location and
 * address. onDisabled unregisters the listener when the last widget goes.
 */
package com.solnonia.hvat.message.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solnonia.hvat.message.main.MessageHelper;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

// this class sends a message when the widget button is pushed
public class MessageWidget extends AppWidgetProvider {

	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Static so that onDisabled, running in a later provider instance, can unregister the listener
	 * an earlier onUpdate registered; it holds at most one listener at a time.
	 */
	private static LocationListener activeListener = null;
	/**
	 * Action string the button's PendingIntent carries; onReceive compares against this same
	 * field, so the two stay in step.
	 */
	public static String actionName = "MessageButton";
	Context context;
	/**
	 * Shared by every instance: each broadcast gets a new provider instance, so the button press
	 * reads what the listener registered in onUpdate last stored.
	 */
	static Address address = null;
	static Location location = null;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		this.context = context;

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	    locationListener = new WidgetLocationListener(this);
	    // The previous registration is dropped first; without this, each onUpdate would add one
	    // more GPS listener.
	    if (activeListener != null) {
	    	locationManager.removeUpdates(activeListener);
	    	activeListener = null;
	    }
	    try {
	    	// Asks the GPS provider for fixes no more often than every 30000 ms (30 s), and only
	    	// after 20 m of movement.
	    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 20.0F,
	    	  locationListener);
	    	// Stored only when registration succeeded, so onDisabled removes only a listener that
	    	// was actually added.
	    	activeListener = locationListener;
	    } catch (SecurityException ex) {
	    	// Without location permission the button still works, without a position.
	    }

		for (int widgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					LayoutIds.message_widget);
			// Explicit intent to this class, so the click broadcast comes back to onReceive.
			Intent active = new Intent(context, MessageWidget.class);
			active.setAction(actionName);
			// Request code 0 and flags 0 for every widget, so all buttons share one equal
			// PendingIntent.
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(
					context, 0, active, 0);
			// assign button id with action
			remoteViews.setOnClickPendingIntent(ViewIds.btnMessage,
					actionPendingIntent);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Read action
		String action = intent.getAction();
		// Broadcasts with other actions, such as widget updates already dispatched by super, fall
		// through untouched.
		if (action.equals(actionName)) {
			// Send Message!
			try {
				// location and address may still be null if no fix has arrived; any exception from
				// sendMessage is turned into the toast below.
				MessageHelper.sendMessage(context, location, address);			
			} catch (Exception ex) {
				Toast.makeText(context,
						"Sending Failed!\nYou need to configure the app first!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Toast.makeText(context, "See ya!!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		if (activeListener != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(activeListener);
			activeListener = null;
		}
	}
}

/*
 * Connect button handler that opens the preferences screen directly on the vbus preference
 * fragment.
 */
package com.solnonia.vtlib.vbus.util;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;

import com.solnonia.vtlib.preferences.AppPreferencesActivity;
import com.solnonia.vtlib.preferences.VbusPreferenceFragment;

class ConnectClickListener implements View.OnClickListener {

	final BannerShowTask task;

	ConnectClickListener(BannerShowTask task) {
		this.task = task;
	}

	@Override public void onClick(View v) {
		Intent i = new Intent(task.banner.context, AppPreferencesActivity.class);
		// NEW_TASK lets startActivity work when the banner's context is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// PreferenceActivity reads this extra and shows the fragment named by its class name
		// instead of its header list.
		i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, VbusPreferenceFragment.class.getName());
		task.banner.context.startActivity(i);
	}
}

/*
 * Click handler for the Yes button of the on-duty prompt, which records the on-duty event through
 * the activity and then finishes it.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.DialogInterface;

class OneMinuteConfirmYesListener implements DialogInterface.OnClickListener
{
	final OneMinuteConfirmOnDutyActivity activity;

	OneMinuteConfirmYesListener(OneMinuteConfirmOnDutyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The event is recorded before finish, so it does not depend on the activity still
		// running.
		activity.goOnDuty();
		activity.finish();
	}
}

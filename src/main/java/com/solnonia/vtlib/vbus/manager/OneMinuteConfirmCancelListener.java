/*
 * Click handler for the Cancel button of the on-duty prompt; a click finishes the activity and
 * records no duty event.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.DialogInterface;

class OneMinuteConfirmCancelListener implements DialogInterface.OnClickListener
{
	final OneMinuteConfirmOnDutyActivity activity;

	OneMinuteConfirmCancelListener(OneMinuteConfirmOnDutyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finish();
	}
}

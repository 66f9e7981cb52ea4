/*
 * Handles a click on any button it is attached to, whichever button was pressed. It marks the
 * daily log for the owner's date as uncertified, clears its driving, on-duty and off-duty totals,
 * saves it for the owner's account and shows a success message.
 */
package com.solnonia.drivertraq.dialogs;

import android.content.DialogInterface;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.util.DriverDailyUtils;

class UncertifyLogClickListener implements DialogInterface.OnClickListener {
    final UncertifyLogDialog owner;

    UncertifyLogClickListener(UncertifyLogDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IDriverDaily dailyLog = this.owner.getHosEngine().getHosAlg().getDaily(this.owner.date);
        dailyLog.setCertified(false);
        // The totals are cleared to null, not zero.
        dailyLog.setTotalDrivingHours(null);
        dailyLog.setTotalOnDutyHours(null);
        dailyLog.setTotalOffDutyHours(null);
        DriverDailyUtils.saveDriverDaily(this.owner.getAccount(), dailyLog);
        String success = "You have successfully uncertified log!";
        String button = "OK";
        MessageDialogFragment.newInstance(success, null, button, null).show(this.owner.getActivity().getFragmentManager(), null);
    }

}

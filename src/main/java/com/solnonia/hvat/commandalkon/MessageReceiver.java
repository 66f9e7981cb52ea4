/*
 * Local broadcast receiver that copies a message's extras onto CmdMainActivity's own intent,
 * clears its messageHandled flag so the message counts as new, and then shows it through
 * handleMessageIntent.
 */
package com.solnonia.hvat.commandalkon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageReceiver extends BroadcastReceiver {

    final CmdMainActivity activity;

    MessageReceiver(CmdMainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.getIntent().putExtras(intent.getExtras());
        activity.getIntent().putExtra("messageHandled", false);
        activity.handleMessageIntent(intent);
    }
}

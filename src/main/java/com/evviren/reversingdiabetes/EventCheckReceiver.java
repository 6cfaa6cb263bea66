package com.evviren.reversingdiabetes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the broadcast to EventCheckService with the same action, so the check runs in the
 * service.
 */
public class EventCheckReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Forwarding the received broadcast to EventCheckService
		Intent serviceIntent = new Intent(context, EventCheckService.class);
		// Setting the action of serviceIntent with the intent getAction()
        serviceIntent.setAction(intent.getAction());
        context.startService(serviceIntent);
	}
}

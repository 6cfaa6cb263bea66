package com.evviren.reversingdiabetes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * FetchResourcesReceiver<h1> FetchResourcesReceiver is a broadcast receiver
 * which starts FetchResourcesService to fetch resources.
 * 
 */

public class FetchResourcesReceiver extends BroadcastReceiver {
	/**
	 * Enabled by viewResources when the resource list is missing offline. Forwards the broadcast
	 * to FetchResourcesService with the same action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, FetchResourcesService.class);
		// Setting the action of serviceIntent with the intent getAction()
		serviceIntent.setAction(intent.getAction());
		context.startService(serviceIntent);
	}
}

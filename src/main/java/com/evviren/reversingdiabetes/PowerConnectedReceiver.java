/*
 * Broadcast receiver that, on any broadcast it gets, enables the EventCheckReceiver component
 * through the package manager. DONT_KILL_APP keeps the app's process running while the setting
 * changes.
 */
package com.evviren.reversingdiabetes;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/*
    When the device is connected to power, enable EventCheckReceiver
 */

public class PowerConnectedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName receiverEventCheck = new ComponentName(context, EventCheckReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiverEventCheck, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}

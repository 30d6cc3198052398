/*
 * Starts RunAfterBootService as a foreground service once the device finishes booting. Every
 * received broadcast is logged, but any action other than ACTION_BOOT_COMPLETED is ignored.
 */
package com.calmeria.rd.kiosk.hw.sprial.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootDeviceReceiver extends BroadcastReceiver {

    private static final String TAG_BOOT_BROADCAST_RECEIVER = "Sprial";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG_BOOT_BROADCAST_RECEIVER,"BootDeviceReceiver() => Started");
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startServiceDirectly(context);
        }
    }
    /**
     * startForegroundService obliges the started service to call startForeground soon after, which
     * RunAfterBootService does at the top of onStartCommand.
     */
    private void startServiceDirectly(Context context) {
        Intent serviceIntent = new Intent(context, RunAfterBootService.class);
        context.startForegroundService(serviceIntent);
    }
}

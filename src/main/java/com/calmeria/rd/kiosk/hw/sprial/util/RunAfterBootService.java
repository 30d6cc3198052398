/*
 * Foreground service started at boot. It promotes itself with DevService's notification, then
 * publishes the application context in the static CTX and to IntentCore, and then calls
 * DevService.RunServiceTask and SettingsActivity.runAutoRefillService. The native library loads
 * once, when the class initializes, before any lifecycle method. DevService.ENABLE_STICKY decides
 * whether the system restarts the service after killing it.
 */
package com.calmeria.rd.kiosk.hw.sprial.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calmeria.rd.kiosk.hw.sprial.DevService;
import com.calmeria.rd.kiosk.hw.sprial.SettingsActivity;
import com.calmeria.rd.kiosk.intent.IntentCore;

public class RunAfterBootService extends Service {

    private static final String TAG_BOOT_EXECUTE_SERVICE = "Sprial";
    public static Context CTX;

    private static final boolean DEBUG=true;
    private static final String TAG="Sprial";

    static {
        System.loadLibrary("native-lib");
    }
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG == true)
            Log.d(TAG,"RunAfterBootService.onStartCommand() with STICKY="+DevService.ENABLE_STICKY);

        DevService.setupNotificationChannel(this);
        // The notification channel is set up before startForeground, which must happen promptly
        // because the service is launched with startForegroundService.
        startForeground(DevService.NOTIFICATION_ID, DevService.buildNotification(this));

        // CTX is assigned before the calls below, so they get the application context rather than
        // this service. Each start request repeats all of these steps.
        CTX = getApplicationContext();

        IntentCore.setCTX(CTX);
        DevService.RunServiceTask(CTX);
        SettingsActivity.runAutoRefillService(CTX);
        if (DevService.ENABLE_STICKY == 1)
            return START_STICKY;
        else
            return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Starts the kiosk's background work and provides the notification channel and the ongoing
 * notification it uses. The first RunServiceTask call starts two Android services, a thread that
 * enters the native start routine, and two timers that each call a native SprialCore task every
 * 100 ms. The native library is loaded when the class is initialized, before any native method
 * here can run.
 */
package com.calmeria.rd.kiosk.hw.sprial;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calmeria.rd.kiosk.hw.sprial.module.chain.SprialCore;
import com.calmeria.rd.kiosk.hw.sprial.util.RunAfterBootService;

import java.util.Timer;
import java.util.TimerTask;

public class DevService {
    public static final String NOTIFICATION_CHANNEL_ID = "com.calmeria.rd.kiosk.hw.sprial";
    public static final int NOTIFICATION_ID = 1199;
    public static Timer tCServiceTask;
    public static Timer dummyServiceTask;
    private static final String TAG = "SPRIAL";

    static {
        System.loadLibrary("native-lib");
    }

    public static int ENABLE_STICKY = 1;

    public static void setupNotificationChannel(Context ctx) {
        CharSequence name = "Sprial";
        String description = "Notifications from Sprial";
        // Low importance posts the notification without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
        channel.setDescription(description);
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Builds an ongoing notification without a timestamp on this channel; setupNotificationChannel
     * must have run first, or a channel-based system won't show it.
     */
    public static Notification buildNotification(Context ctx) {
        Notification.Builder builder = new Notification.Builder(ctx);
        builder.setContentTitle("Sprial");
        builder.setOngoing(true);
        builder.setShowWhen(false);
        builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        return builder.build();
    }

    static int CPU_CFG = 99;

    public static void RunServiceTask(Context ctx) {

        // 99 marks the not-yet-started state; the first call changes it, so later calls skip the
        // whole block.
        if (CPU_CFG == 99) {
            CPU_CFG = 10;

            Intent mevent = new Intent(ctx, RunAfterBootService.class);
            ctx.startService(mevent);
            Intent tcEvent = new Intent(ctx, SprialCore.class);
            ctx.startService(tcEvent);

            // The native start runs on its own thread, so this method returns without waiting for
            // it.
            Thread t = new Thread() {
                @Override
                public void run() {
                    JNISprialStart();
                }
            };
            t.start();
            // Each task has its own Timer and therefore its own thread, so a slow call in one
            // doesn't hold up the other. Both start at once, and fixed-rate scheduling fires extra
            // runs to catch up after a delay.
            tCServiceTask = new Timer();
            tCServiceTask.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    SprialCore.JNISprialServiceTask();
                }
            }, 0, 100);
            dummyServiceTask = new Timer();
            dummyServiceTask.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    SprialCore.JNIDummyServiceTask();
                }
            }, 0, 100);
        }
    }

    public static native String JNISprialStart();
}

/*
 * Foreground service kept running while a rejoin run is active, so the process (and the floating
 * overlay) stays alive; its notification opens the app. Being START_STICKY, its start is also where
 * the app comes back after its process was killed (a null intent) or after a reboot (the core's boot
 * script starts it with the extra "boot"): the core then resumes a run that was never stopped, and
 * the service stops itself when there is none to go on with.
 */
package com.garlatix.v2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import unnamed.CoreCall;

public final class KeepService extends Service {
    private static final String CHANNEL = "keep";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "RF REJOIN", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder
                .setSmallIcon(R.drawable.rf_logo)
                .setContentTitle("RF REJOIN")
                .setContentText("กำลังรีจอยอยู่")
                .setContentIntent(open)
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        boolean boot = intent != null && intent.getBooleanExtra("boot", false);
        new Thread(() -> {
            try {
                if (!CoreCall.call(this, "resume_run", boot).isEmpty()) {
                    stopSelf();
                }
            } catch (RuntimeException e) {
                stopSelf();
            }
        }, "resume").start();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Background service that runs ConfigUpdateTask at most once at a time on a daemon thread. The
 * static flag and thread are shared across service instances in the process, so a repeated start
 * request while an update runs starts no second thread. ConfigUpdateTask calls stopSelf when it
 * finishes, and onDestroy interrupts any live thread and clears both statics so the next
 * startService begins a fresh update. Callers use the static startService as the entry point.
 */
package com.talrarel.ads.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.talrarel.ads.util.LogHelper;

public class AdService extends Service {
    /**
     * Static, so it survives across service instances until onDestroy resets it; together with
     * serviceThread it keeps a single update running.
     */
    private static boolean started = false;
    public static final String SERVER_TEMP_KEY = "server";

    private static Thread serviceThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceThread != null && serviceThread.isAlive()) {
            try {
                serviceThread.interrupt();
            } catch (Exception ex) {
            }
        }
        // A later start updates again
        serviceThread = null;
        started = false;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent != null) {
            intent.getStringExtra(SERVER_TEMP_KEY);

            // Only one AdService should be allowed
            if (serviceThread == null && !started) {
                started = true;

                // The update task calls stopSelf on this service when it ends, which leads to
                // onDestroy and the reset of both statics.
                serviceThread = new Thread(updateTask);
                serviceThread.setDaemon(true);
                serviceThread.start();
            } else if (!serviceThread.isAlive()) {
                // The update has ended; a running one stops the service itself when it ends
                this.stopSelf();
            }
        } else {
            // No intent, stop the service immediately
            this.stopSelf();
        }
    }

    /**
     * Built when the service instance is constructed, so each service instance has its own task
     * bound to it.
     */
    private Runnable updateTask = new ConfigUpdateTask(this);

    String logTag = "AdService";
    /**
     * Marker value that ConfigUpdateTask compares server config strings against; a config equal to
     * "0" leaves the previously stored value untouched.
     */
    String defaultValue = "0";

    public static void startService(Context ctx) {
        LogHelper.i("AdService", "start Services...");
        ctx.startService(new Intent(ctx, AdService.class));
    }
}

/*
 * Listens for the system date-change broadcast and starts a background cleanup that deletes
 * expired logs from the app's log directory, passing a backup count of at least 10.
 */
package com.alvetec.control.receiver;

import log.writer.LogConfig;
import log.writer.HahaLogger;
import log.writer.LogHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvetec.control.constant.Config;

public class DateChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "DateChangeReceiver";

    public DateChangeReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action reaching this receiver is ignored.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
            LogHelper.debug(TAG, "onReceive: action_date_changed!");
            startLogCleanup();
        }
    }

    public void startLogCleanup() {
        // A separate thread keeps the file deletion off the main thread, where onReceive runs.
        new Thread(new LogCleanTask()).start();
    }

    public class LogCleanTask implements Runnable {
        public LogCleanTask() {
        }

        @Override
        public void run() {
            // the configured count is never taken below 10
            int backupCount = Math.max(LogConfig.backupCount, 10);
            // For example, a configured count of 3 is raised to 10, while 20 is passed unchanged.
            HahaLogger.deleteExpiredLogs(Config.HAHA_LOG_DIR, backupCount);
        }
    }
}

/*
 * Gathers logs for a date range into one archive under the app's external .logcache directory,
 * then queues that archive for upload. prepare does the archiving and sets logFile. finish reads
 * logFile, adds an UploadTask to the manager's task list only when the file exists, and then
 * schedules the manager's queue again in either case.
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.StorageUtils;

import java.io.File;
import java.util.Date;

class LogArchiveTask extends LogManager.LogTask {
    final boolean uploadNow;
    final int days;
    final Date startDate;
    final Date endDate;
    final String appKey;
    File logFile;
    final String token;
    final LogManager manager;
    LogArchiveTask(LogManager logManager, int days, Date startDate, Date endDate, String appKey, String token, boolean uploadNow) {
        // Qualified super call that binds this inner-class instance to the given manager as its
        // enclosing instance.
        logManager.super();
        manager = logManager;
        this.days = days;
        this.startDate = startDate;
        this.endDate = endDate;
        this.appKey = appKey;
        this.token = token;
        this.uploadNow = uploadNow;
    }
    @Override
    public void prepare() {
        if (StorageUtils.isExternalStorageAvailable()) {
            try {
                // The directory string is built from getExternalFilesDir(null), so a null result
                // still yields a path, ending in "null/.logcache".
                File logCacheDir = new File(manager.context.getExternalFilesDir(null) + "/.logcache");
                logCacheDir.mkdirs();
                if (logCacheDir.isDirectory()) {
                    LogArchiver archiver = new LogArchiver();
                    archiver.setDays(days);
                    logFile = archiver.archive(manager.context, startDate, endDate, logCacheDir);
                }
            } catch (NullPointerException ignored) {
            }
        }
    }
    @Override
    public void finish() {
        if (logFile != null && logFile.exists()) {
            manager.tasks.add(manager.new UploadTask(appKey, token, logFile, uploadNow));
        }
        // A zero delay keeps the queue moving even when no archive was produced.
        manager.scheduleTask(0L);
    }
}

/*
 * Deletes the regular files in one folder whose last-modified time is older than a given number of
 * days, and logs each deletion or failure. A missing folder, a non-folder or a failed listing is
 * logged, and the method returns without deleting anything.
 */
package com.calmeria.rd.kiosk.hw.sprial.util;

import android.util.Log;

import java.io.File;
import java.util.Calendar;

public class FileCleaner {
    private static final String TAG = "FileCleaner";

    public static void deleteOldFiles(String folderPath, int daysThreshold) {
        File folder = new File(folderPath);
        if (!folder.exists() || !folder.isDirectory()) {
            Log.e(TAG, "โฟลเดอร์ไม่ถูกต้อง: " + folderPath);
            return;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            Log.e(TAG, "ไม่พบไฟล์ในโฟลเดอร์: " + folderPath);
            return;
        }
        long cutoff = getDaysAgoTimestamp(daysThreshold);
        for (File file : files) {
            // Only top-level files are checked, so subdirectories are never entered. The
            // comparison is strict, and a threshold of 0 selects every file modified before the
            // call.
            if (file.isFile() && file.lastModified() < cutoff) {
                if (file.delete()) {
                    Log.i(TAG, "ลบไฟล์สำเร็จ: " + file.getName());
                } else {
                    Log.e(TAG, "ไม่สามารถลบไฟล์: " + file.getName());
                }
            }
        }
    }

    /**
     * Steps the current local time back through Calendar. For example, 1 gives now minus one
     * calendar day, with month and year boundaries rolling over.
     */
    private static long getDaysAgoTimestamp(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return cal.getTimeInMillis();
    }
}

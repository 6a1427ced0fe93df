package com.telvelin.cecommon.utils;

import android.content.Context;

import java.io.File;

/**
 * Deletes the app's local files. Open databases and loaded SharedPreferences objects are not
 * affected in memory, so callers reset their storage classes themselves.
 */
public class DataCleanUtil {
    public static void cleanSharedPreference(Context context) {
        deleteFilesByDirectory(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
    }

    public static void cleanDatabases(Context context) {
        deleteFilesByDirectory(context.getDatabasePath("x").getParentFile());
    }

    public static void cleanApplicationData(Context context, String... filePaths) {
        deleteFilesByDirectory(context.getCacheDir());
        deleteFilesByDirectory(context.getExternalCacheDir());
        cleanDatabases(context);
        cleanSharedPreference(context);
        deleteFilesByDirectory(context.getFilesDir());
        for (String filePath : filePaths) {
            deleteFilesByDirectory(new File(filePath));
        }
    }

    /**
     * Deletes every file inside the directory. Sub-directories are emptied but kept: recordings
     * are written straight into the object cache dir (cache/obj), which must still exist.
     */
    private static void deleteFilesByDirectory(File directory) {
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFilesByDirectory(file);
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}

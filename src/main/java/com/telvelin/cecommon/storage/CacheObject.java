package com.telvelin.cecommon.storage;

import android.util.Log;

import com.telvelin.cecommon.DatingAppApplication;
import com.telvelin.cecommon.utils.StringUtil;

import java.io.File;
import java.util.Random;

public class CacheObject {
    private static final String TAG = CacheObject.class.getSimpleName();

    public static String getObjectCacheName(String originalUrl) {
        return originalUrl.replace(":", "_").replace("/", "_").replace("!", "_").replace("@", "_").replace(".", "_");
    }

    public static String getRandomCacheName() {
        // The random long may be negative, which puts a minus sign in the name.
        return "obj/" + new Random().nextLong();
    }

    public static String getObjectCachePath(String objectUrl) {
        String path;
        if (objectUrl.startsWith("file://")) {
            path = objectUrl.replace("file://", "");
        } else {
            path = getObjectCacheDir() + File.separator + getObjectCacheName(objectUrl);
        }

        return path;
    }

    /**
     * mkdir creates only the last folder level. Exceptions are logged, and the path is returned
     * either way.
     */
    public static String getObjectCacheDir() {
        String path = DatingAppApplication.getAppContext().getCacheDir() + File.separator + "obj";

        try {
            File file = new File(path);
            if (!file.exists()) {
                Log.i(TAG, "try to make cache dir:" + path);
                file.mkdir();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Fail to make cache dir " + StringUtil.getStackTraceString(ex));
        }

        return path;
    }


    public static boolean isCacheExist(String originalUrl) {
        // A null or empty URL reports false without touching the file system.
        if (StringUtil.isNullOrEmpty(originalUrl)) {
            return false;
        }

        String cachePath = getObjectCachePath(originalUrl);
        File file = new File(cachePath);

        return file.exists();
    }

}

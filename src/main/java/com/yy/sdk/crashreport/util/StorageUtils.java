/*
 * Reports the data partition's free and total space in KB through static methods. Each returns -1
 * on any failure. A single shared instance picks the app cache directory. It prefers the external
 * cache when that exists and falls back to the internal cache otherwise.
 */
package com.yy.sdk.crashreport.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.yy.sdk.crashreport.CrashLog;
import com.yy.sdk.crashreport.Log;
import com.yy.sdk.crashreport.ReportUtils;

import java.io.File;

public class StorageUtils {
    private StorageUtils() {
    }

    /**
     * 
     * @return Internal Storage(data) available Size(KB), or -1 on failure
     */
    public static long getAvailableInternalStorageSize() {
        long size;
        try {
            File rootDir = Environment.getDataDirectory();
            StatFs stat = new StatFs(rootDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableSize = stat.getAvailableBlocksLong();
            // Block size times block count gives bytes. For example, 4096-byte blocks times 1000
            // available gives 4,096,000 bytes, which becomes 4000 KB.
            size = blockSize * availableSize;
            size = size / 1024L;
        } catch (Throwable e) {
            CrashLog.writeLog(TAG, "get available internal storge size failed", ReportUtils.getCrashId());
            size = -1;
        }

        return size;
    }

    /**
     * 
     * @return Internal Storage(data) Total Size(KB), or -1 on failure
     */
    public static long getTotalInternalStorageSize() {
        long size;
        try {
            File rootDir = Environment.getDataDirectory();
            StatFs stat = new StatFs(rootDir.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalSize = stat.getBlockCountLong();
            // Same arithmetic as the available size, but over all blocks of the partition.
            size = blockSize * totalSize;
            size = size / 1024L;
        } catch (Throwable e) {
            CrashLog.writeLog(TAG, "get tatal internal storge size", ReportUtils.getCrashId());
            size = -1;
        }

        return size;
    }

    private static final String TAG = "StorageUtils";

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static StorageUtils mInstance = new StorageUtils();

    public static StorageUtils instance() {
        return mInstance;
    }

    public File getCacheDir(Context context) {
        if (null == context) {
            Log.e(TAG, "Context is null, need setting Context!");
            return null;
        }

        // getExternalCacheDir can return null when external storage is unavailable, so it is
        // checked for null and existence before use.
        if (null != context.getExternalCacheDir() && context.getExternalCacheDir().exists()) {
            return context.getExternalCacheDir();
        } else {
            return context.getCacheDir();
        }
    }

    /**
     * Uses the same selection as getCacheDir but returns the absolute path, so the two must be
     * changed together.
     */
    public String getCacheDirPath(Context context) {
        if (null == context) {
            Log.e(TAG, "Context is null, need setting Context!");
            return null;
        }

        if (null != context.getExternalCacheDir() && context.getExternalCacheDir().exists()) {
            return context.getExternalCacheDir().getAbsolutePath();
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }
}

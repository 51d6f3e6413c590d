/*
 * Downloads, checks, unpacks and loads one native library kept in a "thunder" folder under the
 * app's files directory, and reports how each attempt went to a stats endpoint. downloadSoFiles
 * starts one background thread that fetches an archive and a hash file into the cache directory,
 * checks the archive against the first hash line, unpacks it, checks the library against the
 * second line, and then notifies the queued callbacks. extractNativeLib instead unpacks a bundled
 * 7z archive whose path was set through setSo7zInstalledPath. Both paths leave a .sha1 marker
 * beside the library, which soFilesDownloaded looks for, and loadLibs then loads the library with
 * System.load. Static state ties the steps together: the hash lines, the chosen ABI, the observer
 * list, the running thread and the report handler.
 */
package com.pelmezo.livesdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ndk_lzma.union.UnLzma;
import com.pelmezo.livesdk.IThunderLibDownloadStatusCallback;
import com.pelmezo.livesdk.log.ThunderLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * All members are static, so every field below is shared by the whole process and by every caller.
 */
public class ThunderSoLoader {

    private static final String TAG = "ThunderSoLoader";

    /**
     * These codes end up in DownloadStats.res, where 0 (the field default) means success; the
     * download thread keeps the code of the first stage that failed.
     */
    private static final int ERR_ZIP_DOWNLOAD_FAILED = -1;
    private static final int ERR_SHA1_DOWNLOAD_FAILED = -2;
    private static final int ERR_ZIP_CHECK_FAILED = -3;
    private static final int ERR_SO_CHECK_FAILED = -4;
    private static final int ERR_LZMA_EXTRACT_FAILED = -5;

    /**
     * Marks a library that could not be made read-only; callers still treat it as a success but
     * carry the token into their reports.
     */
    private static final String RO_WARN = "-ro-warn";
    private static final String SO_DIR_NAME = "thunder";

    /**
     * Joined with domainPrefix to form the report host in reportDownloadStats.
     */
    private static final String domainBase = "mlog.stats.example";
    private static final String reportUrlBase = "http://%s/c.gif?act=sodownload";
    /**
     * Null until the first setDomainPrefix call, which fills it once from the package name.
     */
    private static String domainPrefix;
    /**
     * Callbacks waiting on the running download; access is guarded by locking the list itself, and
     * it is emptied when the download ends.
     */
    private static LinkedList<IThunderLibDownloadStatusCallback> sDownloadObservers = new LinkedList();
    /**
     * Non-null while a download thread runs; onDownloadSuccess and onDownloadFailed reset it so
     * that a later call can start a new thread.
     */
    private static Thread sDownloadThread;
    /**
     * Created lazily by downloadSoFiles or extractNativeLib; its handler runs callbacks and
     * extraction reports off the caller's thread.
     */
    private static HandlerThread sLoaderThread;
    /**
     * The last non-null ABI passed to downloadSoFiles; once set it overrides device detection in
     * getAbi for the rest of the process.
     */
    private static String sAbiSet = null;
    private static Handler sLoaderHandler;

    /**
     * First and second lines of the downloaded hash file, filled by readSha1File; they hold the
     * expected archive and library hashes.
     */
    private static String sha1Zip = null;
    private static String sha1So = null;

    /**
     * Path of a bundled 7z archive; volatile and read through synchronized accessors, and cleared
     * once an extraction succeeds.
     */
    private static volatile String mStr7zSoInstallPath;

    /**
     * Returns true only when the folder and the library exist and the library's SHA-1 hex equals
     * sha1So; if sha1So is null, String.equals gives false.
     */
    public static boolean checkThunderSoFile(File filesDir) {
        File soDir = new File(filesDir, SO_DIR_NAME);
        if (!soDir.exists()) {
            return false;
        }

        String[] soFileNames = new String[]{
                "libthunder.so"};

        for (String so : soFileNames) {
            File soFile = new File(soDir, so);
            if (!soFile.exists()) {
                ThunderLog.release(TAG, "checkThunderSoFile libthunder is not exists!");
                return false;
            }
            ThunderLog.release(TAG, "checkThunderSoFile libthunder is ok, length=" + soFile.length());
        }

        return sha1Calc(new File(soDir, "libthunder.so")).equals(sha1So);
    }

    /**
     * Despite its name this is a Runnable posted to sLoaderHandler; the constructor takes a
     * snapshot of one extraction outcome in a DownloadStats.
     */
    public static class extractReportThread implements Runnable {
        DownloadStats stats;

        public extractReportThread(String abi, String modVer, boolean res, long unzipTimeCost, int retry, String err) {
            stats = new DownloadStats();
            stats.res = res ? 0 : ERR_LZMA_EXTRACT_FAILED;
            // On success an empty err is sent as "0" and "-ro-warn" is kept as is; on failure the
            // error token passes through unchanged, for example "-lz-exc".
            stats.err = res ? ("".equals(err) ? "0" : err) : err;
            stats.abi = abi;
            stats.packageInfo = modVer;
            stats.retry = retry;
            stats.unzip = unzipTimeCost;
            stats.submod = ("fullvideo".toLowerCase() + "-lzma");
        }

        @Override
        public void run() {
            ThunderLog.release(TAG, "reportSo7zStats in progress");
            int retry = 0;

            // At most three sends: after the third failure retry reaches 3 and the loop stops; the
            // first HTTP 200 ends it earlier.
            while (!reportDownloadStats(this.stats)) {
                retry++;
                if (retry >= 3) {
                    break;
                }
            }
        }
    }

    private static void cleanUpDownloadedFiles(File cacheDir) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Deletes names that start with "thunderbolt-" and end in .zip or .sha1, plus any .lz
            // file whatever its prefix; other cache files stay, and a failed delete is logged and
            // skipped.
            if ((file.getName().startsWith("thunderbolt-") && (file.getName().endsWith(".zip") || file.getName().endsWith(".sha1")))
                    || file.getName().endsWith(".lz")) {
                if (!file.delete()) {
                    ThunderLog.error(TAG, "delete file failed " + file.getAbsolutePath());
                    continue;
                }

                ThunderLog.release(TAG, "delete file ok " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Copies in 512-byte chunks; I/O errors are caught and printed, so the method returns normally
     * either way.
     */
    private static void copyFile(File src, File dst) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[512];
            int read;
            while ((read = in.read(buf)) > 0) {
                out.write(buf, 0, read);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class. It returns true only when the library is already in place, with
     * success posted to the loader thread; it returns false for an x86 ABI, for a download already
     * running, and when it starts a new download.
     */
    public static synchronized boolean downloadSoFiles(Context context, String abi, IThunderLibDownloadStatusCallback callback) {
        ThunderLog.release(TAG, "downloadSoFiles called");

        setDomainPrefix(context);

        if (sLoaderThread == null) {
            sLoaderThread = new HandlerThread("yrtcSoLoadState");
            sLoaderThread.start();
            Looper looper = sLoaderThread.getLooper();
            sLoaderHandler = new Handler(looper);
        }

        // A plain "armeabi" request is treated as "armeabi-v7a", so file names and URLs use the
        // v7a build.
        if ("armeabi".equals(abi)) {
            abi = "armeabi-v7a";
        }

        // Stored before the x86 check, so even a rejected x86 ABI is remembered and later returned
        // by getAbi.
        if (abi != null) {
            sAbiSet = abi;
            ThunderLog.release(TAG, "user set abi " + abi);
        }

        // Only an explicit ABI is checked here; a null ABI skips this test, whatever the device's
        // ABI is.
        if (!TextUtils.isEmpty(abi) && abi.contains("x86")) {
            ThunderLog.warn(TAG, "x86 or x86_64 abi is not support!");
            return false;
        }

        if (soFilesDownloaded(context, abi)) {
            if (callback != null) {
                // Posted rather than called, so the callback runs on the loader thread after this
                // method has returned.
                sLoaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThunderLog.release(TAG, "on download success");
                        if (callback != null) {
                            callback.onLibDownloadSuccess();
                        }
                    }
                });
            }

            return true;
        }

        // Registered before the in-progress check, so a caller joining a running download also
        // gets its final success or failure through the observer list.
        synchronized (sDownloadObservers) {
            if (callback != null) {
                sDownloadObservers.add(callback);
            }
        }

        if (sDownloadThread != null) {
            if (callback != null) {
                // The joining caller is told the download is underway, then waits for the observer
                // notification.
                sLoaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThunderLog.release(TAG, "on download in progress");
                        if (callback != null) {
                            callback.onLibDownloading();
                        }
                    }
                });
            }

            return false;
        }

        if (soFilesDownloaded(context, abi)) {
            if (callback != null) {
                sLoaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ThunderLog.release(TAG, "on download success");
                        if (callback != null) {
                            callback.onLibDownloadSuccess();
                        }
                    }
                });
            }

            return true;
        }

        final File cacheDir = context.getCacheDir();
        final File filesDir = context.getFilesDir();

        // Resolved here so that the thread, the file names and the report all use the same ABI
        // even if sAbiSet changes later.
        final String threadAbi = (abi == null) ? getAbi() : abi;
        // Built on the caller's thread as the URL-encoded "package-version" sent with the report.
        final String packageInfo = getAppPackageInfo(context);
        sDownloadThread = new Thread(new Runnable() {
            // One stats record per download thread; download() appends tokens to its err field and
            // run() fills the rest.
            private ThunderSoLoader.DownloadStats stats = new ThunderSoLoader.DownloadStats();

            // Reset at the start of every download() call, so after the URL loop it reflects only
            // the last attempt on the last URL tried.
            private boolean downloadOk = true;

            // Fetches one URL into the cache file named by getFileName and appends status tokens
            // to stats.err; it signals success only through downloadOk.
            private void download(String urlString) {
                this.downloadOk = true;

                URL url = null;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // A malformed URL fails at once without adding any token to stats.err.
                if (url == null) {
                    ThunderLog.error("ThunderSoLoader", "url error " + urlString);
                    this.downloadOk = false;
                    return;
                }

                int responseCode = 0;

                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    // 10 s to connect and 6 s per read; either timeout ends up in one of the catch
                    // blocks.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(6000);
                    conn.connect();

                    responseCode = conn.getResponseCode();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    ThunderLog.error("ThunderSoLoader", "UnknownHostException!");
                    this.stats.err = (this.stats.err + "-uh-exc");
                } catch (Throwable t) {
                    t.printStackTrace();
                    ThunderLog.error("ThunderSoLoader", "open connection except!");
                    this.stats.err = (this.stats.err + "-conn-exc");
                }

                // conn is null only when openConnection itself threw.
                if (conn == null) {
                    ThunderLog.error("ThunderSoLoader", "open connection failed!");
                    this.downloadOk = false;
                    return;
                }

                // Every attempt that gets a connection adds its status, so two clean fetches leave
                // err as "-200-200".
                this.stats.err = (this.stats.err + "-" + responseCode);

                int total = 0;
                // length of the last read; stays 0 when the read itself fails
                int read = 0;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    // An unknown length (-1) counts as failure with "-len-err"; a zero length is
                    // accepted and gives an empty file.
                    int contentLength = conn.getContentLength();
                    if (contentLength >= 0) {
                        in = new BufferedInputStream(conn.getInputStream());
                        File cache = new File(cacheDir, ThunderSoLoader.getFileName(urlString, threadAbi));
                        out = new FileOutputStream(cache);
                        byte[] buf = new byte[1024];

                        long lastTime = System.nanoTime();
                        long startTime = lastTime;
                        while (true) {
                            try {
                                read = in.read(buf);
                            } catch (Throwable e) {
                                read = 0;
                                throw e;
                            }
                            if (read <= 0) {
                                break;
                            }
                            out.write(buf, 0, read);

                            total += read;

                            long current = System.nanoTime();
                            // Progress is logged at most once a second; speed is total * 1e9 /
                            // elapsed ns, so 2,000,000 bytes after 2.5 s logs 800000 bytes/sec.
                            if (current - lastTime > 1000000000L) {
                                lastTime = current;
                                ThunderLog.release("ThunderSoLoader", "download progress " + total + "/" + contentLength + " speed " + total * 1000000000L / (current - startTime) + " bytes/sec");
                            }
                        }
                        out.close();
                    } else {
                        this.downloadOk = false;
                        this.stats.err = (this.stats.err + "-len-err");
                    }
                } catch (Throwable e) {
                    this.downloadOk = false;
                    ThunderLog.error("ThunderSoLoader", "read connection except!");
                    e.printStackTrace();

                    // A nonzero read means the failure came after a read returned data and adds
                    // "-rd-exc"; read 0 with nothing written adds "-wr-exc"; read 0 after some
                    // data adds no token.
                    if (read != 0) {
                        this.stats.err = (this.stats.err + "-rd-exc");
                    } else if (total == 0) {
                        this.stats.err = (this.stats.err + "-wr-exc");
                    }
                } finally {
                    // conn is known to be non-null here, so the connection is released on every
                    // path past the null check.
                    conn.disconnect();
                }
            }

            // Notifies every registered observer on this download thread, then clears the list and
            // sDownloadThread under the list lock so that a later downloadSoFiles call starts
            // over.
            private void onDownloadFailed() {
                synchronized (ThunderSoLoader.sDownloadObservers) {
                    for (IThunderLibDownloadStatusCallback cb : ThunderSoLoader.sDownloadObservers) {
                        cb.onLibDownloadFailed();
                    }
                    ThunderSoLoader.sDownloadObservers.clear();
                    ThunderSoLoader.sDownloadThread = null;
                }
            }

            private void onDownloadSuccess() {
                synchronized (ThunderSoLoader.sDownloadObservers) {
                    for (IThunderLibDownloadStatusCallback cb : ThunderSoLoader.sDownloadObservers) {
                        cb.onLibDownloadSuccess();
                    }
                    ThunderSoLoader.sDownloadObservers.clear();
                    ThunderSoLoader.sDownloadThread = null;
                }
            }

            // At most three report attempts, the same policy as extractReportThread.
            private void reportStats() {
                int retry = 0;
                while (!ThunderSoLoader.reportDownloadStats(this.stats)) {
                    retry++;
                    if (retry >= 3) {
                        break;
                    }
                }
            }

            @Override
            public void run() {
                Thread.currentThread().setName("yrtcSoDownload");

                this.stats.abi = threadAbi;
                this.stats.packageInfo = packageInfo;

                long start = System.currentTimeMillis();
                long firstStart = 0L;
                int retry = 0;
                // urls[0] is the archive and urls[1] the hash file; the order matters because an
                // archive failure stops the loop before the hash is fetched.
                String[] downloadUrls = ThunderSoLoader.makeDownloadUrls(threadAbi);

                // The starting caller is told directly on this thread, separately from the handler
                // posts used elsewhere.
                if (callback != null) {
                    callback.onLibDownloading();
                }
                for (String download : downloadUrls) {
                    retry = 0;
                    // Up to six attempts per URL: retry runs 1..5 after failures and the sixth
                    // failure makes it 6, which breaks the loop.
                    while (true) {
                        firstStart = System.currentTimeMillis();
                        download(download);
                        long firstEnd = System.currentTimeMillis();

                        // succm holds the duration of the single successful archive attempt, not
                        // of earlier failed tries.
                        if ((download.endsWith(".zip") || download.endsWith(".lz")) && this.downloadOk) {
                            this.stats.succm = firstEnd - firstStart;
                        }

                        if (this.downloadOk) {
                            break;
                        }

                        retry++;
                        if (retry > 5) {
                            break;
                        }
                    }

                    // An archive that fails all attempts sets res to -1 and skips the hash file; a
                    // failed hash file falls through and still adds its retries.
                    if ((!this.downloadOk) && (download.endsWith(".zip") || (download.endsWith(".lz")))) {
                        this.stats.res = ThunderSoLoader.ERR_ZIP_DOWNLOAD_FAILED;
                        break;
                    }

                    // If the archive succeeds at once (0) and the hash succeeds on the third try
                    // (2), stats.retry ends as 2.
                    this.stats.retry += retry;
                }

                long downloaded = System.currentTimeMillis();
                // dotm covers both URLs, retries included, in milliseconds.
                this.stats.dotm = (downloaded - start);

                // Run whatever the download outcome; it loads sha1Zip and sha1So, which the
                // archive and library checks below compare against.
                boolean foundSha1 = ThunderSoLoader.readSha1File(cacheDir, threadAbi);
                boolean zipChecked = false;
                boolean soChecked = false;
                if ((this.downloadOk) && (foundSha1)) {
                    zipChecked = ThunderSoLoader.isZipFileDownloadOk(cacheDir, threadAbi);
                    if (zipChecked) {
                        // isSupportLzma compares two fixed strings that differ, so as written this
                        // is false and the zip branch runs.
                        boolean isX86 = ThunderSoLoader.isSupportLzma(threadAbi);
                        if (isX86) {
                            // Extraction helpers return "" on success, so only failure tokens such
                            // as "-zip-null" or "-ro-warn" lengthen err.
                            this.stats.err = (this.stats.err + ThunderSoLoader.unlzmaAndCleanup(cacheDir, filesDir, threadAbi));
                        } else {
                            this.stats.err = (this.stats.err + ThunderSoLoader.unzipAndCleanup(cacheDir, filesDir, threadAbi));
                        }
                        // Checks the unpacked library against the second hash line, so a good
                        // archive with a wrong library still fails.
                        soChecked = ThunderSoLoader.checkThunderSoFile(filesDir);

                        long unzipped = System.currentTimeMillis();
                        // unzip measures extraction and checking, from the end of the downloads
                        // until now.
                        this.stats.unzip = (unzipped - downloaded);

                        if (soChecked)
                            onDownloadSuccess();
                        else {
                            onDownloadFailed();
                        }
                    } else {
                        onDownloadFailed();
                    }
                } else {
                    onDownloadFailed();
                }

                // The first failing stage decides res: download (-1 or -2), hash file (-2),
                // archive hash (-3), library hash (-4); if all pass, res stays 0.
                if (!this.downloadOk) {
                    if (this.stats.res != ThunderSoLoader.ERR_ZIP_DOWNLOAD_FAILED)
                        this.stats.res = ThunderSoLoader.ERR_SHA1_DOWNLOAD_FAILED;
                }
                else if (!foundSha1) {
                    this.stats.res = ThunderSoLoader.ERR_SHA1_DOWNLOAD_FAILED;
                }
                else if (!zipChecked) {
                    this.stats.res = ThunderSoLoader.ERR_ZIP_CHECK_FAILED;
                }
                else if (!soChecked) {
                    this.stats.res = ThunderSoLoader.ERR_SO_CHECK_FAILED;
                }
                boolean isX86 = ThunderSoLoader.isSupportLzma(threadAbi);
                if (isX86)
                    this.stats.submod = ("fullvideo".toLowerCase() + "-lzma");
                else
                    this.stats.submod = ("fullvideo".toLowerCase() + "-zip");
                // Sent after the observers have been notified, so reporting delays do not hold up
                // the callbacks.
                reportStats();
            }
        }
                );
        // The method returns false right after starting; the outcome reaches callers only through
        // the callbacks.
        sDownloadThread.start();

        return false;
    }

    /**
     * Success is judged by canWrite after setReadOnly, not by setReadOnly's own return value.
     */
    private static boolean ensureSoReadOnly(File soFile) {
        if (soFile == null || !soFile.exists()) {
            Log.e(TAG, "ensureSoReadOnly file not exists");
            return false;
        }

        boolean setReadOnly = soFile.setReadOnly();
        boolean canWrite = soFile.canWrite();
        if (canWrite) {
            Log.e(TAG, "ensureSoReadOnly failed, setReadOnly=" + setReadOnly + ", path=" + soFile.getAbsolutePath());
            return false;
        } else {
            Log.i(TAG, "ensureSoReadOnly ok, path=" + soFile.getAbsolutePath());
            return true;
        }
    }

    /**
     * Unpacks the bundled 7z archive into the thunder folder on the calling thread, then posts a
     * report; the returned flag is true for a clean result or "-ro-warn".
     */
    public static synchronized boolean extractNativeLib(Context context, String abi) {
        setDomainPrefix(context);

        File filesDir = context.getFilesDir();
        long start = System.currentTimeMillis();
        boolean res = false;
        String err = "";
        int retry = 0;
        while (true) {
            // Each attempt clears the folder again, since deleteOldFile is true.
            err = extractSo7zAndCreateSha1File(true, filesDir, abi);
            if ((TextUtils.isEmpty(err)) || ("-ro-warn".equals(err))) {
                res = true;
                // Clearing the path makes isSoFilesCompressed false from here on.
                setSo7zInstalledPath(null);
            }

            if (res) {
                break;
            }
            retry++;

            // At most four attempts: after the fourth failure retry is 4 and the loop ends; on
            // success retry counts the earlier failures.
            if (retry > 3)
                break;
        }
        long end = System.currentTimeMillis();

        long unzipTime = 0L;
        if (res) {
            // Time is reported only on success; a failed run reports 0.
            unzipTime = end - start;
        }

        if (sLoaderThread == null) {
            sLoaderThread = new HandlerThread("yrtcSoLoadState");
            sLoaderThread.start();
            Looper looper = sLoaderThread.getLooper();
            sLoaderHandler = new Handler(looper);
        }

        ThunderLog.release(TAG, "extractNativeLib result=" + res + ", unzipCost=" + unzipTime + ", err=" + err);
        // The report runs later on the loader thread, so network time does not delay the return.
        sLoaderHandler.post(new extractReportThread(abi, getAppPackageInfo(context), res, unzipTime, retry, err));

        return res;
    }

    /**
     * Returns "" or "-ro-warn" on success and an error token otherwise. With deleteOldFile the
     * thunder subfolder is emptied or created; without it filesDir itself is used.
     */
    private static String extractSo7zAndCreateSha1File(boolean deleteOldFile, File filesDir, String abi) {
        File soDir = filesDir;
        if (deleteOldFile) {
            soDir = new File(filesDir, SO_DIR_NAME);
            if (!soDir.exists()) {
                if (!soDir.mkdir())
                    ThunderLog.error(TAG, "mkdir failed " + soDir.getAbsolutePath());
            }
            else {
                File[] files = soDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (!file.delete())
                            ThunderLog.error(TAG, "delete file failed " + file.getAbsolutePath());
                        else {
                            ThunderLog.release(TAG, "extractSo7z delete file:" + file.getAbsolutePath());
                        }
                    }
                }
            }
        }

        // A failed mkdir is detected here by checking existence, giving "-mk-err".
        if (!soDir.exists()) {
            ThunderLog.error(TAG, "mkdir so files failed");
            return "-mk-err";
        }

        File so = new File(soDir, "libthunder.so");
        File tmpSo = new File(soDir, "libthunder.so.tmp");

        // A leftover temp file from an earlier run is removed so the extractor writes a fresh one.
        if (tmpSo.exists()) {
            boolean deleteRes = tmpSo.delete();
            if (!deleteRes) {
                Log.e(TAG, "delete residual tmp so failed " + tmpSo.getAbsolutePath());
            }
        }

        String err = "";
        // a read-only warning still counts as success and is reported to the caller
        String roWarn = "";

        try {
            // The library is written to the temp name first and given its real name only in
            // finishSoFile; a native exception becomes "-lz-exc".
            err = unlzma(mStr7zSoInstallPath, tmpSo.getAbsolutePath());
        } catch (Throwable r) {
            Log.e(TAG, "UnLzma: " + r.toString());
            return "-lz-exc";
        }

        if (TextUtils.isEmpty(err)) {
            err = finishSoFile(tmpSo, so);
        }

        // The read-only warning is set aside so the marker step still runs, then returned in place
        // of "" on success.
        if ("-ro-warn".equals(err)) {
            roWarn = err;
            err = "";
        }

        // On any real error the temp file is removed and the token returned.
        if (!TextUtils.isEmpty(err)) {
            if (tmpSo.exists()) {
                boolean deleteRes = tmpSo.delete();
                if (!deleteRes) {
                    ThunderLog.error(TAG, "delete tmp so failed " + tmpSo.getAbsolutePath());
                }
            }
            ThunderLog.error(TAG, "extractSo7zAndCreateSha1File failed! " + err);
            return err;
        }

        // The marker is the hash file name for this ABI, created empty; an existing file is
        // accepted as is, and soFilesDownloaded checks only that it exists.
        String sha1FileName = soDir.getAbsolutePath() + File.separator + getFileName("*.sha1", abi);
        try {
            File sha1File = new File(sha1FileName);
            ThunderLog.release(TAG, "createSo7zSha1File: " + sha1FileName);
            if (sha1File.exists()) {
                return roWarn;
            }
            boolean createNewFile = sha1File.createNewFile();
            if (createNewFile) {
                return roWarn;
            }
            // createNewFile returning false on a missing file gives "-sh1-new"; an exception gives
            // "-sh1-exc".
            err = "-sh1-new";
        } catch (Exception e) {
            err = "-sh1-exc";
            Log.e(TAG, "createSo7zSha1File: " + e.toString());
        }

        Log.e(TAG, "extractSo7zAndCreateSha1File failed! " + err);

        return err;
    }

    /**
     * Makes the temp library read-only, then renames it over the final name. Returns "" or
     * "-ro-warn" on success and "-ro-null", "-ro-del" or "-ro-mv" on failure.
     */
    private static String finishSoFile(File tmpSo, File so) {
        if (tmpSo == null || !tmpSo.exists()) {
            Log.e(TAG, "finishSoFile tmpFile not exists " + tmpSo);
            return "-ro-null";
        }

        String err = "";
        // Done before the rename so the file already has its final permissions when it takes the
        // library's name.
        boolean setReadOnly = ensureSoReadOnly(tmpSo);
        if (!setReadOnly) {
            err = "-ro-warn";
        }
        boolean renamed = tmpSo.renameTo(so);
        if (!renamed) {
            Log.e(TAG, "finishSoFile rename failed " + tmpSo.getAbsolutePath());
            // When the first rename fails, an existing library is deleted and the rename tried
            // once more.
            if (so.exists()) {
                boolean deleteSo = so.delete();
                if (!deleteSo) {
                    Log.e(TAG, "finishSoFile delete old so failed " + so.getAbsolutePath());
                    return "-ro-del";
                }
            }
            renamed = tmpSo.renameTo(so);
            if (!renamed) {
                Log.e(TAG, "finishSoFile rename retry failed " + tmpSo.getAbsolutePath());
                return "-ro-mv";
            }
        }

        return err;
    }

    /**
     * sAbiSet wins when set; otherwise the device's first ABI is used.
     */
    public static String getAbi() {
        if (sAbiSet != null) {
            return sAbiSet;
        }

        String abi = Build.SUPPORTED_ABIS[0];
        // Any arm ABI is mapped by process bitness: a 32-bit process on a device listing
        // "arm64-v8a" gets "armeabi-v7a".
        if (abi.contains("arm")) {
            if (is64Bit()) {
                return "arm64-v8a";
            }
            return "armeabi-v7a";
        }

        // Non-arm ABIs are returned as reported, such as "x86_64".
        return abi;
    }

    public static String getAbiString() {
        return getAbi();
    }

    private static String getAppPackageInfo(Context context) {
        if (context != null) {
            // Gives "package-versionName" URL-encoded for the report; a null context gives null.
            return URLEncoder.encode(context.getPackageName() + "-" + getAppVersion(context));
        }
        return null;
    }

    private static String getAppVersion(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            ThunderLog.error(TAG, "read app version exception " + e.getMessage());
        }
        // Returns the literal text "null" on failure, the same text a null versionName produces
        // when concatenated.
        return "null";
    }

    /**
     * Builds the device part of the report query; time and ts carry the same seconds value.
     */
    private static String getDeviceInfo() {
        long ts = System.currentTimeMillis() / 1000L;
        String deviceInfo = "&time=" + ts;
        // key is the lowercase MD5 hex of "sodownload", the seconds value and a fixed suffix, so
        // it changes every second.
        deviceInfo = deviceInfo + "&key=" + md5Calc("sodownload" + ts + "REPORT_SALT_PLACEHOLDER");
        deviceInfo = deviceInfo + "&ts=" + ts;
        // Brand, device and product are joined with dashes and URL-encoded, since they may contain
        // spaces.
        deviceInfo = deviceInfo + "&ph=" + URLEncoder.encode(Build.BRAND + "-" + Build.DEVICE + "-" + Build.PRODUCT);
        deviceInfo = deviceInfo + "&os=" + Build.VERSION.SDK_INT;

        deviceInfo = deviceInfo + "&ver=4.4.9.24";

        deviceInfo = deviceInfo + "&mod=0";

        return deviceInfo;
    }

    private static String getFileName(String downloadUrl, String abi) {
        String prefix = "thunderbolt-" + "fullvideo".toLowerCase() +  "-4.4.9.24" + "-" + abi;
        if (downloadUrl.endsWith(".zip"))
            return prefix + ".zip";
        if (downloadUrl.endsWith(".lz")) {
            return prefix + ".lz";
        }
        if (downloadUrl.endsWith(".sha1")) {
            return prefix + ".sha1";
        }
        // Any other suffix throws, so every caller must pass a .zip, .lz or .sha1 pattern.
        throw new RuntimeException("impossible code reached!");
    }

    public static synchronized String getSo7zInstallPath() {
        return mStr7zSoInstallPath;
    }

    public static boolean is64Bit() {
        return android.os.Process.is64Bit();
    }

    public static synchronized boolean isSoFilesCompressed(Context context, String abi) {
        // True when a bundled archive path is set but the library and marker are not yet in place,
        // meaning extractNativeLib is still needed.
        return (mStr7zSoInstallPath != null) && (!soFilesDownloaded(context, abi));
    }

    private static boolean isSupportLzma(String abi) {
        // The abi argument is not used; the result depends only on this fixed comparison.
        boolean isSupport = "fullvideo".toLowerCase().equals("full");
        return isSupport;
    }

    private static boolean isX86() {
        return !Build.SUPPORTED_ABIS[0].contains("arm");
    }

    /**
     * Returns false if the cached archive is missing; otherwise compares its SHA-1 hex with
     * sha1Zip, which readSha1File must have set.
     */
    private static boolean isZipFileDownloadOk(File cacheFolder, String abi) {
        String downloadUrl = "*.zip";
        boolean isSupport = isSupportLzma(abi);
        if (isSupport) {
            downloadUrl = "*.lz";
        }

        File cacheFile = new File(cacheFolder, getFileName(downloadUrl, abi));
        if (!cacheFile.exists()) {
            return false;
        }

        return sha1Calc(cacheFile).equals(sha1Zip);
    }

    @SuppressLint({"UnsafeDynamicallyLoadedCode"})
    public static boolean loadLibs(Context context) {
        File filesDir = context.getFilesDir();
        File soDir = new File(filesDir, SO_DIR_NAME);
        if (!soDir.exists()) {
            return false;
        }

        boolean res = true;

        String[] soFileNames = new String[]{
                "libthunder.so"};
        for (String s : soFileNames) {
            File soFile = new File(soDir, s);
            if (!soFile.exists()) {
                res = false;
                break;
            }

            // A writable library is made read-only before loading; loading goes ahead even if that
            // step fails.
            if (soFile.canWrite()) {
                ThunderLog.warn(TAG, "loadLibs so is writable " + soFile.getAbsolutePath());
                ensureSoReadOnly(soFile);
            }

            long start = System.currentTimeMillis();
            try {
                // System.load takes an absolute path, unlike System.loadLibrary.
                System.load(soFile.getAbsolutePath());
                ThunderLog.release(TAG, "loadLibs cost=" + (System.currentTimeMillis() - start));
            } catch (Throwable t) {
                res = false;
                t.printStackTrace();
            }

            if (res) {
                continue;
            }
            ThunderLog.error(TAG, "soload finish " + soFile.getAbsolutePath() + " res " + res);
        }

        return res;
    }

    private static String[] makeDownloadUrls(String abi) {
        // Always two entries: the archive at index 0 and its hash file at index 1.
        String[] urls = new String[]{"", ""};

        boolean isX86_64 = isSupportLzma(abi);
        if (isX86_64) {
            urls[0] = "https://sofiles-cdn.example/" + getFileName("*.lz", abi);
        } else {
            urls[0] = "https://sofiles-cdn.example/" + getFileName("*.zip", abi);
        }
        urls[1] = "https://sofiles-cdn.example/" + getFileName("*.sha1", abi);

        return urls;
    }

    /**
     * Returns "" when MD5 is unavailable; otherwise hashes the string's bytes in the platform
     * default charset.
     */
    private static String md5Calc(String content) {
        MessageDigest mysha1 = null;

        try {
            mysha1 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (mysha1 == null) {
            return "";
        }

        mysha1.update(content.getBytes());

        return bytesToHex(mysha1.digest());
    }

    /**
     * Overwrites the shared hash fields each time; a file with one line leaves sha1So null, and an
     * unreadable file returns false.
     */
    private static boolean readSha1File(File cacheFolder, String abi) {
        String sha1 = "*.sha1";
        File sha1File = new File(cacheFolder, getFileName(sha1, abi));
        if (!sha1File.exists()) {
            return false;
        }
        try {
            FileInputStream in = new FileInputStream(sha1File);

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            sha1Zip = reader.readLine();
            sha1So = reader.readLine();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true only for HTTP 200; any exception or other status returns false, and the callers
     * retry.
     */
    private static boolean reportDownloadStats(DownloadStats stats) {
        if (stats == null) {
            return false;
        }

        boolean res = false;

        StringBuilder sb = new StringBuilder();
        // Host is the package-based prefix (or nothing) plus domainBase, followed by the device
        // fields and then the stats fields.
        sb.append("http://").append(domainPrefix == null ? "" : domainPrefix).append(domainBase).append("/c.gif?act=sodownload");
        sb.append(getDeviceInfo()).append(stats.toString());

        String url = sb.toString();

        URL urlConnect = null;
        try {
            urlConnect = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (urlConnect == null) {
            ThunderLog.error("ThunderSoLoader", "report url failed!");
            return false;
        }

        int responseCode = 0;

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) urlConnect.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(6000);
            conn.connect();

            responseCode = conn.getResponseCode();

            if (responseCode == 200)
                res = true;
        } catch (Throwable t) {
            t.printStackTrace();
            ThunderLog.error("ThunderSoLoader", "open connection except!");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return res;
    }

    /**
     * Resolves the report host prefix once per process; a known package gets its mapped prefix and
     * any other package gets "".
     */
    private static void setDomainPrefix(Context context) {
        String pkgName = context.getPackageName();
        if (domainPrefix == null) {
            Map<String, String> pkgNamePrefixMap = new HashMap();
            pkgNamePrefixMap.put("com.duowan.mobile", "yyapp-");
            pkgNamePrefixMap.put("com.baidu.baizhan.client", "baizhan-");
            pkgNamePrefixMap.put("com.bdgame.assist", "assistant-");
            pkgNamePrefixMap.put("com.baidu.searchbox", "union-");
            pkgNamePrefixMap.put("com.baidu.haokan", "union-");
            pkgNamePrefixMap.put("com.baidu.tieba", "union-");
            pkgNamePrefixMap.put("com.baidu.minivideo", "union-");
            pkgNamePrefixMap.put("com.baidu.searchbox.lite", "union-");
            pkgNamePrefixMap.put("com.baidu.baijia", "union-");
            pkgNamePrefixMap.put("com.baidu.hkvideo", "union-");
            pkgNamePrefixMap.put("com.baidu.searchbox.tomas", "union-");
            pkgNamePrefixMap.put("com.hihonor.baidu.browser", "union-");
            pkgNamePrefixMap.put("com.yy.dreamer", "dreamer-");
            pkgNamePrefixMap.put("com.yy.yomi", "yo-");
            pkgNamePrefixMap.put("com.yy.mshowpro", "mshow-");
            pkgNamePrefixMap.put("com.yy.android.yykf", "kf-");
            pkgNamePrefixMap.put("com.yy.yyvoicetool", "yuyin-");
            pkgNamePrefixMap.put("yy.com.thunderbolt", "");

            if (pkgNamePrefixMap.containsKey(pkgName)) {
                domainPrefix = pkgNamePrefixMap.get(pkgName);
            } else {
                domainPrefix = "";
            }
        }
        ThunderLog.release("ThunderSoLoader", "domain prefix = " + domainPrefix);
    }

    /**
     * Synchronized together with the getter; extractNativeLib reads the field directly, relying on
     * volatile.
     */
    public static synchronized void setSo7zInstalledPath(String mStr7zSoInstallPath) {
        ThunderSoLoader.mStr7zSoInstallPath = mStr7zSoInstallPath;
    }

    /**
     * Reads in 4096-byte chunks and returns 40 lowercase hex characters; returns "" if SHA-1 is
     * unavailable or the file cannot be read.
     */
    private static String sha1Calc(File cacheFile) {
        MessageDigest mysha1 = null;

        try {
            mysha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (mysha1 == null) {
            return "";
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(cacheFile);

            byte[] buf = new byte[4096];
            int read;
            while ((read = in.read(buf)) > 0) {
                mysha1.update(buf, 0, read);
            }

            in.close();

            return bytesToHex(mysha1.digest());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Checks only that the library and this ABI's marker file exist, not their hashes; since the
     * marker name includes the ABI, asking about another ABI returns false.
     */
    public static boolean soFilesDownloaded(Context context, String abi) {
        if (abi == null) {
            abi = getAbi();
        }

        File filesDir = context.getFilesDir();
        File soDir = new File(filesDir, SO_DIR_NAME);
        if (!soDir.exists()) {
            return false;
        }

        String[] soFileNames = new String[]{
                "libthunder.so"};
        for (String so : soFileNames) {
            File soFile = new File(soDir, so);
            if (!soFile.exists()) {
                return false;
            }

        }

        File sha1File = new File(soDir, getFileName("*.sha1", abi));
        if (!sha1File.exists()) {
            return false;
        }

        return true;
    }

    /**
     * A native return of 0 becomes "", any other code its decimal text such as "3", and any
     * Throwable becomes a checked Exception.
     */
    private static String unlzma(String in, String out) throws Exception {
        try {
            int ret = UnLzma.extract7z(in, out);
            ThunderLog.release(TAG, "unlzma: ret =" + ret);
            if (ret == 0) {
                return "";
            }
            return String.valueOf(ret);
        } catch (Throwable t) {
            t.printStackTrace();
            throw new Exception("unlzma exception!!!");
        }
    }

    /**
     * Unpacks the cached .lz archive into the thunder folder. Returns "" or "-ro-warn" on success
     * and "-lz-null", "-sh1-null", "-mk-err", "-lz-exc" or a native code otherwise.
     */
    private static String unlzmaAndCleanup(File cacheFolder, File filesDir, String abi) {
        String downloadUrl = "*.lz";
        File cacheFile = new File(cacheFolder, getFileName(downloadUrl, abi));

        if (!cacheFile.exists()) {
            return "-lz-null";
        }

        ThunderLog.release(TAG, "soFilesDownloaded: path =" + cacheFile.getAbsolutePath());
        ThunderLog.release(TAG, "soFilesDownloaded: length =" + cacheFile.length());

        downloadUrl = "*.sha1";
        File sha1File = new File(cacheFolder, getFileName(downloadUrl, abi));
        if (!sha1File.exists()) {
            return "-sh1-null";
        }

        // Old contents are deleted first, so a failed extraction leaves no marker behind and
        // soFilesDownloaded stays false.
        File soDir = new File(filesDir, SO_DIR_NAME);
        if (soDir.exists()) {
            File[] files = soDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.delete())
                        ThunderLog.error(TAG, "delete file failed " + file.getAbsolutePath());
                }
            }
        }
        else if (!soDir.mkdir()) {
            ThunderLog.error(TAG, "mkdir failed " + soDir.getAbsolutePath());
        }

        if (!soDir.exists()) {
            ThunderLog.error(TAG, "mkdir so so files failed");
            return "-mk-err";
        }

        File so = new File(soDir, "libthunder.so");
        File tmpSo = new File(soDir, "libthunder.so.tmp");

        String err;
        try {
            err = unlzma(cacheFile.getAbsolutePath(), tmpSo.getAbsolutePath());
            if (TextUtils.isEmpty(err)) {
                err = finishSoFile(tmpSo, so);
            }

            // The downloaded hash file is copied beside the library as the marker, keeping both
            // hash lines.
            if ((TextUtils.isEmpty(err)) || ("-ro-warn".equals(err))) {
                copyFile(sha1File, new File(soDir, getFileName("*.sha1", abi)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            err = "-lz-exc";
        } finally {
            // Cached downloads are removed even on failure, so the next run downloads afresh.
            cleanUpDownloadedFiles(cacheFolder);
        }

        if (!TextUtils.isEmpty(err) && tmpSo.exists()) {
            boolean deleteRes = tmpSo.delete();
            if (!deleteRes) {
                Log.e(TAG, "delete tmp so failed " + tmpSo.getAbsolutePath());
            }
        }

        return err;
    }

    /**
     * Unpacks every entry under outDir, returning "" on success and "-zip-exc" for any exception.
     */
    public static String unzip(String in, String outDir) throws IOException {
        try {
            File outDirFile = new File(outDir);
            if (!outDirFile.isDirectory()) {
                outDirFile.mkdirs();
            }

            ZipInputStream s = new ZipInputStream(new FileInputStream(in));

            try {
                for (ZipEntry entry = null; (entry = s.getNextEntry()) != null; ) {
                    String entryName = entry.getName();

                    // Names containing "../" are skipped, so no entry is written outside outDir
                    // through that form.
                    if (entryName.contains("../")) {
                        continue;
                    }

                    String outFileName = outDir + File.separator + entryName;

                    if (entry.isDirectory()) {
                        File file = new File(outFileName);
                        if (!file.isDirectory()) {
                            file.mkdirs();
                        }
                    } else {
                        File outFile = new File(outFileName);
                        // An existing file is deleted before writing; if the delete fails, the
                        // stream still truncates it.
                        if (outFile.exists()) {
                            boolean delRes = outFile.delete();
                            if (!delRes) {
                                Log.e(TAG, "unzip delete old file failed " + outFileName);
                            }
                        }

                        FileOutputStream out = new FileOutputStream(outFile, false);
                        try {
                            byte[] buf = new byte[4096];
                            int read;
                            while ((read = s.read(buf)) > 0) {
                                out.write(buf, 0, read);
                            }
                            s.closeEntry();
                        } finally {
                            out.close();
                        }
                    }
                }
            } finally {
                s.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ThunderLog.error(TAG, "Unzip exception: " + e.toString());
            return "-zip-exc";
        }
        return "";
    }

    /**
     * Unzips the cached archive into the thunder folder. Returns "" or "-ro-warn" on success and
     * "-zip-null", "-sh1-null", "-mk-err", "-so-null" or "-zip-exc" otherwise.
     */
    private static String unzipAndCleanup(File cacheFolder, File filesDir, String abi) {
        String downloadUrl = "*.zip";
        File cacheFile = new File(cacheFolder, getFileName(downloadUrl, abi));

        if (!cacheFile.exists()) {
            return "-zip-null";
        }

        downloadUrl = "*.sha1";
        File sha1File = new File(cacheFolder, getFileName(downloadUrl, abi));
        if (!sha1File.exists()) {
            return "-sh1-null";
        }

        File soDir = new File(filesDir, SO_DIR_NAME);
        if (soDir.exists()) {
            File[] files = soDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!file.delete())
                        Log.e(TAG, "delete file failed " + file.getAbsolutePath());
                }
            }
        }
        else if (!soDir.mkdir()) {
            Log.e(TAG, "mkdir failed " + soDir.getAbsolutePath());
        }

        if (!soDir.exists()) {
            Log.e(TAG, "mkdir so so files failed");
            return "-mk-err";
        }

        File so = new File(soDir, "libthunder.so");

        String err = "";
        try {
            err = unzip(cacheFile.getAbsolutePath(), soDir.getAbsolutePath());

            // An archive that unpacks cleanly but has no libthunder.so fails with "-so-null".
            if ((TextUtils.isEmpty(err)) && (!so.exists())) {
                Log.e(TAG, "unzipAndCleanup so not exists! " + so.getAbsolutePath());
                err = "-so-null";
            }

            if (TextUtils.isEmpty(err)) {
                boolean setReadOnly = ensureSoReadOnly(so);
                if (!setReadOnly) {
                    err = "-ro-warn";
                }
            }

            if ((TextUtils.isEmpty(err)) || ("-ro-warn".equals(err))) {
                copyFile(sha1File, new File(soDir, getFileName("*.sha1", abi)));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "-zip-exc";
        } finally {
            // As in the lzma path, the cached downloads are removed whatever the outcome.
            cleanUpDownloadedFiles(cacheFolder);
        }
        return err;
    }

    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();

    /**
     * Two lowercase hex characters per byte; masking with 0xFF makes byte -81 into 175, which
     * gives 'a' (175>>>4=10) and 'f' (175&0xF=15).
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;

            hexChars[(j * 2)] = HEX_ARRAY[(v >>> 4)];
            hexChars[(j * 2 + 1)] = HEX_ARRAY[(v & 0xF)];
        }

        return new String(hexChars);
    }

    /**
     * Holds one report's fields; err gathers dash-prefixed tokens and res holds one of the ERR_
     * codes or 0.
     */
    public static class DownloadStats {
        public String err = "";
        public String abi;
        public int retry;
        public long dotm;
        public long succm;
        public long unzip;
        public int res;
        public String packageInfo = "";
        public String submod = "";

        /**
         * Private, so only code in this file creates stats records.
         */
        private DownloadStats() {}

        @Override
        public String toString() {
            // Gives the query tail, such as "&abi=arm64-v8a&retry=0&dotm=..." ending in
            // "&submod=fullvideo-zip", appended after the device fields.
            return "&abi=" + this.abi + "&retry=" + this.retry + "&dotm=" + this.dotm + "&succm=" + this.succm + "&unzip=" + this.unzip + "&err=" + this.err + "&res=" + this.res + "&modver=" + this.packageInfo + "&submod=" + this.submod;
        }
    }
}

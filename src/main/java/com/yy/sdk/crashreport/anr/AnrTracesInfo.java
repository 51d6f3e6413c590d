/*
 * Loads the "nativeanr" library and passes it the SDK level and a trace path through nativeInit.
 * javaTraceCallback then turns a raw trace file into traces.txt in the same directory. It records
 * the final path and an ANR flag in static fields, which getTracePath and isAnrChecked return.
 * Neither javaTraceCallback nor mergeFile has a Java caller here. mergeFile appends one file to
 * another and removes the source.
 */
package com.yy.sdk.crashreport.anr;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AnrTracesInfo {
    private static final String TAG = "CrashReport";
    private static boolean isAnr;
    private static String anrTraceFile;
    private static String packageName;

    public static String getAppName() {
        return packageName;
    }

    public static String getTracePath() {
        return anrTraceFile;
    }

    public static void init(Context context, String tracesPath) {
        // The result code is dropped, so init reports nothing when loading fails, and packageName
        // is still set afterwards.
        initialize(context, tracesPath, true, true, true);
        packageName = context.getPackageName();
    }

    /**
     * Returns 0 only when nativeInit returns 0. A library load failure, a nonzero native result,
     * or any throwable all give -1.
     */
    private static int initialize(Context context, String tracePath, boolean anrWanted, boolean noticeAnrHappened, boolean hookMethods) {
        int version = Build.VERSION.SDK_INT;
        try {
            // The library has to be loaded before nativeInit is called; otherwise the native
            // method can't be linked, and the throwable is caught at the second try.
            System.loadLibrary("nativeanr");
        } catch (Throwable loadError) {
            Log.e(TAG, "NativeHandler System.loadLibrary failed", loadError);
            return -1;
        }

        try {
            int result = nativeInit(version, tracePath, anrWanted, noticeAnrHappened, hookMethods);
            if (result != 0) {
                Log.e(TAG, "nativeInit init failed");
                return -1;
            } else {
                return 0;
            }
        } catch (Throwable t) {
            Log.e(TAG, "nativeInit init failed", t);
            return -1;
        }

    }

    private static void javaTraceCallback(String traceFilePath, String addition) {
        // A null or empty path leaves every static field untouched.
        if (!TextUtils.isEmpty(traceFilePath)) {
            FileWriter fileWriter = null;
            try {
                File rawTraceFile = new File(traceFilePath);
                // A raw file "/d/x/raw" becomes "/d/x/traces.txt", in the same directory.
                String tracesPath = rawTraceFile.getParent() + File.separator + "traces.txt";
                File tracesTxtFile = new File(tracesPath);
                // First trace: the raw file is renamed to traces.txt and isAnr is set. If the
                // rename fails, the method returns at once, anrTraceFile keeps its old value,
                // nothing is appended and the fallback below is skipped.
                if (!tracesTxtFile.exists()) {
                    String rawTraceFilePath = tracesTxtFile.getAbsolutePath();
                    isAnr = true;
                    if (rawTraceFile.renameTo(tracesTxtFile)) {
                        anrTraceFile = rawTraceFilePath;
                    } else {
                        return;
                    }

                } else {
                    // traces.txt already exists: it is kept and the raw file is deleted without
                    // its contents being merged in. isAnr isn't set on this branch.
                    anrTraceFile = tracesTxtFile.getAbsolutePath();
                    rawTraceFile.delete();
                }
                if (addition != null) {
                    // The true flag opens the file in append mode, so the addition goes after the
                    // trace text.
                    fileWriter = new FileWriter(tracesTxtFile, true);
                    fileWriter.write(addition);
                }
            } catch (Exception e) {
                Log.e(TAG, "NullPointerException!", e);
            } finally {
                try {
                    if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "javaTraceCallback: ", e);
                }

            }

            // anrTraceFile is still null here only if an exception came before either assignment;
            // the raw path is then used. Since the field is static, once any path is stored this
            // fallback never fires again.
            if (anrTraceFile == null) {
                //collect java trace failed
                anrTraceFile = traceFilePath;
            }
        }

    }

    // Appends the first file to the second one, then deletes the first file.
    private static boolean mergeFile(String file1Path, String file2Path) {
        // A null first path, an empty second path or a missing first file gives false, and nothing
        // is touched.
        if (file1Path != null && !TextUtils.isEmpty(file2Path)) {
            File file1 = new File(file1Path);
            if (!file1.exists()) {
                return false;
            } else {
                File file2 = new File(file2Path);
                FileInputStream file1Input = null;
                FileOutputStream file2Output = null;
                FileChannel file1Channel = null;
                FileChannel file2Channel = null;

                boolean result;
                try {
                    file2Output = new FileOutputStream(file2, true);
                    file2Channel = file2Output.getChannel();
                    file1Input = new FileInputStream(file1);
                    file1Channel = file1Input.getChannel();
                    // Transfers starting at the target's current size, so file1's bytes go after
                    // file2's existing bytes.
                    file2Channel.transferFrom(file1Channel, file2Channel.size(), file1Channel.size());
                    file1Channel.force(true);
                    file2Channel.force(true);
                    // The finally block still runs after this return, so file1 is deleted on
                    // success as well.
                    return true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    result = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    return result;
                } finally {
                    if (file1Channel != null) {
                        try {
                            file1Channel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (file2Channel != null) {
                        try {
                            file2Channel.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs on every path past the existence check, so file1 is deleted even when
                    // the copy fails and its contents are then lost.
                    file1.delete();
                }

                return result;
            }
        } else {
            return false;
        }
    }

    private static native int nativeInit(int version, String tracesPath, boolean anrWanted, boolean noticeAnrHappened, boolean hookMethods);

    /**
     * Set only when a raw trace is renamed to traces.txt, and never cleared.
     */
    public static boolean isAnrChecked() {
        return isAnr;
    }

}

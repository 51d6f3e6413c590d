/*
 * Holds the logging settings that KLogHandler applies: a process tag, per-file and total size
 * limits in bytes, the output directory, and whether output is encrypted. getDefault builds the
 * standard configuration under the app cache directory. The Parcelable implementation lets a
 * config be passed in a Parcel or Intent.
 */
package com.yy.pushsvc.log;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.yy.pushsvc.CommonHelper;

import java.io.File;

import unnamed.TextUtils2;

/**
 * 日志配置
 */

public class LogConfig implements Parcelable {

    /**
     * 4 × 1024 × 1024 = 4,194,304 bytes per log file.
     */
    public static final int DEFAULT_SINGLE_MAXSIZE = 1024 * 1024 * 4;
    /**
     * 1024 × 1024 × 100 = 104,857,600 bytes of cached logs; the product still fits in an int
     * before it is widened to long.
     */
    public static final long DEFAULT_CACHE_MAXSIZE = 1024 * 1024 * 100;

    private String processTag;

    /**
     * 单个日志文件最大的大小
     */
    private int singleMaxSize;

    /**
     * 日志缓存的最大大小
     */
    private long cacheMaxSize;

    /**
     * 日志输出的路径
     */
    private String logpath;

    /**
     * 是否编码
     */
    private boolean isNeedEncrypt;

    public LogConfig(String processTag) {
        // Leaves both sizes at 0, the path empty and encryption off until the setters change them.
        this(processTag, 0, 0, "", false);
    }

    public static  LogConfig getDefault(Context context){
        // The path is cacheDir/<push identification>/<package name>, for example
        // <cache>/ID/com.example.app when getPushIdentification returns ID. Encryption is on in
        // this default.
        return new LogConfig("PushLog",
                DEFAULT_SINGLE_MAXSIZE,
                DEFAULT_CACHE_MAXSIZE,
                context.getCacheDir().getAbsolutePath() + File.separator + CommonHelper.getPushIdentification() + File.separator + context.getPackageName(),
                true
        );
    }

    public LogConfig(String processTag, int singleMaxSize, long cacheMaxSize,
                     String logpath, boolean isNeedEncrypt) {
        this.processTag = processTag;
        this.singleMaxSize = singleMaxSize;
        this.cacheMaxSize = cacheMaxSize;
        this.logpath = logpath;
        this.isNeedEncrypt = isNeedEncrypt;
    }

    public long getCacheMaxSize() {
        return cacheMaxSize;
    }

    public String getLogpath() {
        return logpath;
    }

    public String getProcessTag() {
        return processTag;
    }

    public int getSingleMaxSize() {
        return singleMaxSize;
    }

    public boolean isNeedEncrypt() {
        return isNeedEncrypt;
    }

    public void setCacheMaxSize(long cacheMaxSize) {
        this.cacheMaxSize = cacheMaxSize;
    }

    public void setLogpath(String logpath) {
        this.logpath = logpath;
    }

    public void setNeedEncrypt(boolean needEncrypt) {
        isNeedEncrypt = needEncrypt;
    }

    public void setProcessTag(String processTag) {
        this.processTag = processTag;
    }

    public void setSingleMaxSize(int singleMaxSize) {
        this.singleMaxSize = singleMaxSize;
    }

    @Override
    public String toString() {
        return TextUtils2.appendBooleanChar(
                new StringBuilder("LogConfig{processTag=")
                        .append(processTag)
                        .append(", singleMaxSize=")
                        .append(singleMaxSize)
                        .append(", cacheMaxSize=")
                        .append(cacheMaxSize)
                        .append(", logpath=")
                        .append(logpath)
                        .append(", isNeedEncrypt="),
                isNeedEncrypt,
                '}'
        );
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, because Parcel values
        // are read back by position. The boolean is stored as an int, 1 or 0.
        dest.writeString(this.processTag);
        dest.writeInt(this.singleMaxSize);
        dest.writeLong(this.cacheMaxSize);
        dest.writeString(this.logpath);
        dest.writeInt(this.isNeedEncrypt ? 1 : 0);
    }

    public LogConfig(Parcel in) {
        this.processTag = in.readString();
        this.singleMaxSize = in.readInt();
        this.cacheMaxSize = in.readLong();
        this.logpath = in.readString();
        // Any non-zero int reads back as true.
        this.isNeedEncrypt = in.readInt() != 0;
    }

    /**
     * Android uses this static CREATOR to rebuild LogConfig objects and arrays when unparcelling.
     */
    public static final Parcelable.Creator<LogConfig> CREATOR = new Parcelable.Creator<LogConfig>() {
        @Override
        public LogConfig createFromParcel(Parcel source) {
            return new LogConfig(source);
        }

        @Override
        public LogConfig[] newArray(int size) {
            return new LogConfig[size];
        }
    };
}

/*
 * Static pass-through helpers that set headers, method, upload body and executor options on an
 * android.net.http UrlRequest.Builder, plus one call that completes an upload read on an
 * UploadDataSink.
 */
package unnamed;

import android.net.http.UploadDataProvider;
import android.net.http.UploadDataSink;
import android.net.http.UrlRequest;

import java.util.concurrent.Executor;

public abstract class UrlRequestHelper {
    public static void addHeader(UrlRequest.Builder builder, String name, String value) {
        builder.addHeader(name, value);
    }

    public static void addRangeHeader(UrlRequest.Builder builder, String value) {
        // Nothing is prefixed or validated, so the caller passes the whole header value, for
        // example "bytes=0-1023".
        builder.addHeader("Range", value);
    }

    // 设置上传数据提供者
    public static void setUploadProvider(UrlRequest.Builder builder, UploadDataProvider provider,
                                  Executor executor) {
        builder.setUploadDataProvider(provider, executor);
    }

    /**
     * 完成上传数据的读取操作。
     */
    public static void finishUploadRead(UploadDataSink sink) {
        // Passes false as the final-chunk flag, so every read completed through this helper is
        // reported as not being the last chunk.
        sink.onReadSucceeded(false);
    }

    public static UrlRequest.Builder enableDirectExecutor(UrlRequest.Builder builder) {
        // Returns the builder from setDirectExecutorAllowed so the call can be chained.
        return builder.setDirectExecutorAllowed(true);
    }

    /**
     * 设置请求方法。
     * 设置HTTP请求的方法类型。
     */
    public static void setRequestMethod(UrlRequest.Builder builder, String method) {
        builder.setHttpMethod(method);
    }

    public static void setUserAgent(UrlRequest.Builder builder, String userAgent) {
        // Sent through addHeader, so it goes out as an ordinary request header like any other
        // added here.
        builder.addHeader("User-Agent", userAgent);
    }

}

/*
 * Declares an uploader that can be stopped, plus its callbacks: a token supplier keyed by bucket
 * and key, an event listener for progress, error, result and completion, and an uploader-id
 * notification.
 */
package com.yy.yycloud.bs2.uploader;

/**
 * BOS上传
 *
 */
public interface IUploader {

    void stop();

    public interface IUploaderTokenDelegate {
        String getToken(String bucket, String key);
    }

    public interface IUploaderEventListener {

        void onProgress(long allRecved, float percentage, long lastRecved);

        void onError(IUploader uploader, int httpCode, String s);

        void onResult(IUploader uploader, String s);

        void onComplete(IUploader uploader);
    }

    public interface IUploaderIdListener {
        void onUploaderId();
    }
}

/*
 * An upload of one file or byte array to a BOS bucket. Progress and outcome reach UploadCallback
 * listeners, InitListener hears when a multipart upload id exists, and TokenProvider supplies the
 * session token for a bucket and key. cancel stops the upload.
 */
package unnamed;

public interface BosUploader {

    void cancel();

    interface UploadCallback {
        void onStart(BosUploader bosUploader);

        void onProcess(long totalLen, float percent, long curLen);

        void onComplete(BosUploader bosUploader, String downloadUrl);

        void onError(BosUploader bosUploader, int code, String msg);
    }

    interface InitListener {
        void onInit();
    }

    interface TokenProvider {
        String getToken(String bucket, String key);
    }
}

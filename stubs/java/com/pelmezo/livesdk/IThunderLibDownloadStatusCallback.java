/*
 * Stand-in for the media engine's native library download callback.
 */
package com.pelmezo.livesdk;

public interface IThunderLibDownloadStatusCallback {
    void onLibDownloadSuccess();

    void onLibDownloading();

    void onLibDownloadFailed();
}

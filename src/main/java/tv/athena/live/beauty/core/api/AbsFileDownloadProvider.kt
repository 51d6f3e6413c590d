/*
 * Base class for download providers that turns continuing, pause and cancel into no-ops, so a
 * subclass only has to supply downloadFile.
 */
package tv.athena.live.beauty.core.api

import androidx.annotation.Keep

import unnamed.FileDownloadCallback

@Keep
abstract class AbsFileDownloadProvider : IFileDownloadProvider {
    override fun continuing(url: String, callback: FileDownloadCallback) {
    }

    override fun pause(url: String) {
    }

    override fun cancel(url: String) {
    }
}

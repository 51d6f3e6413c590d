package tv.athena.live.beauty.core.api

import unnamed.FileDownloadCallback
import unnamed.FileDownloadInfo

interface IFileDownloadProvider {
    /**
     * Starts a download described by a FileDownloadInfo. The follow-up calls below name the task
     * only by its url string, so that url has to match the one this download used.
     */
    fun downloadFile(
        info: FileDownloadInfo,
        callback: FileDownloadCallback
    )

    /**
     * 继续下载任务
     *
     * @param url 资源id
     * @param callback 下载回调
     */
    fun continuing(url: String, callback: FileDownloadCallback)

    /**
     * 暂停下载任务
     *
     * @param url 资源id
     */
    fun pause(url: String)

    /**
     * 取消下载任务
     *
     * @param url 资源id
     */
    fun cancel(url: String)
}

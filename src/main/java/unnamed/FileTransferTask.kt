package unnamed

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

/**
 * 传输任务信息.
 */
data class FileTransferTask internal constructor(
    /**
     * 文件地址.
     */
    val url: String,
    /**
     * 任务状态.
     */
    var status: Int = 1001,
    /**
     * 任务类型.
     */
    val type: Int,
    /**
     * 下载信息.
     */
    val downloadInfo: DownloadInfo?,
    /**
     * 上传信息.
     */
    val uploadInfo: UploadInfo?
) {

}

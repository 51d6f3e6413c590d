/*
 * Holds one transfer job: its URL, a numeric type, optional download or upload details, and a
 * mutable status that starts at 1001. Equality, hashing and the text form all cover all five
 * values, so two tasks match only when their statuses also match.
 */
package tv.athena.filetransfer.impl.model

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo

class FileTransferTask(val url: String, val type: Int, val downloadInfo: DownloadInfo?, val uploadInfo: UploadInfo?) {
    var status = 1001

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is FileTransferTask) return false

        if (url != other.url) return false
        if (status != other.status) return false
        if (type != other.type) return false
        if (downloadInfo != other.downloadInfo) return false
        if (uploadInfo != other.uploadInfo) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // Status is mutable and is folded into the hash, so setting it changes the task's hash
        // code.
        result = 31 * result + status
        result = 31 * result + type
        result = 31 * result + (downloadInfo?.hashCode() ?: 0)
        result = 31 * result + (uploadInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FileTransferTask(url=$url, status=$status, type=$type, downloadInfo=$downloadInfo, uploadInfo=$uploadInfo)"
    }


}

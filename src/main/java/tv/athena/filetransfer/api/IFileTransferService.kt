/*
 * Declares the upload/download service: each transfer takes its info and a callback, a batch of
 * downloads reports through IMultipleFileTransferCallback, and pause, cancel and continuing pick a
 * task by its url.
 */
package tv.athena.filetransfer.api

/**
 * 文件上传/下载服务，任务在独立进程 FileTransferProcess 中执行
 */
interface IFileTransferService {
    fun uploadFile(uploadInfo: UploadInfo, callback: IFileTransferCallback)

    fun downloadFile(downloadInfo: DownloadInfo, callback: IFileTransferCallback)

    fun downloadMultipleFiles(downloadInfoList: List<DownloadInfo>, callback: IMultipleFileTransferCallback)

    fun setHttpClient(httpClient: Any)

    fun pause(url: String)

    fun cancel(url: String)

    fun continuing(url: String, callback: IFileTransferCallback?)
}

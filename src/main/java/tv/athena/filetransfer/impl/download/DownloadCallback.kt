/*
 * Resumes a download by appending the rest of the body to a temp file, starting at
 * downloadedLength. When the body is fully read, the temp file is renamed to filePath. Results go
 * to manager.eventReporter as events: 1005 for percent progress, 1006 for completion with the
 * path, and 1007 for an error message. Most terminal paths then remove the request from
 * DownloadRequestManager. downloadedLength and tempFile are Ref holders shared with whoever built
 * this callback, so a reassignment of tempFile is visible to them.
 */
package tv.athena.filetransfer.impl.download

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import tv.athena.klog.api.KLog
import unnamed.DownloadRequestManager
import unnamed.LogFormatter

class DownloadCallback(private val manager: DownloadRequestManager, private val url: String,
                       private val downloadedLength: Ref.LongRef, private val tempFile: Ref.ObjectRef<File?>,
                       private val filePath: String) : Callback {
  override fun onFailure(call: Call, e: IOException) {
    val eventReporter = manager.eventReporter
    val str = e.message ?: "网络链接失败！"
    eventReporter.reportEvent1007(url, str)
    DownloadRequestManager.removeRequest(manager, url)
  }

  override fun onResponse(call: Call, response: Response) {
    val eventReporter = manager.eventReporter
    val code = response.code
    LogFormatter.appendAndLog(StringBuilder("网络情况异常，http Status Code:"), code, "DownloadRequestManager")
    if (!(200..299).contains(code)) {
      eventReporter.reportEvent1007(url, "网络情况异常，http Status Code:$code")
      DownloadRequestManager.removeRequest(manager, url)
      response.close()
      return
    }
    // content-length covers only the remaining bytes, so the bytes already on disk are added to
    // it. For example, 600 remaining plus 400 stored gives 1000. A missing header counts as 0.
    val totalSize = (response.headers["content-length"]?.toLong() ?: 0L) + downloadedLength.element
    LogFormatter.concatAndLog("totalSize:", totalSize, "DownloadRequestManager")
    if (totalSize == 0L) {
      eventReporter.reportEvent1007(url, "下载文件大小异常")
      DownloadRequestManager.removeRequest(manager, url)
      response.close()
      return
    }
    // 如果已下载的文件相等就直接修改文件名
    if (totalSize == downloadedLength.element) {
      (tempFile.element as File).renameTo(File(filePath))
      // This path is reached when content-length is 0 but bytes were already stored, e.g. 0 + 1000
      // = 1000, so the stored file is treated as complete.
      eventReporter.reportEvent1006(url, filePath)
      DownloadRequestManager.removeRequest(manager, url)
      response.close()
      return
    }
    // 创建RandomAccessFile对象，在文件的指定位置开始写入数据
    //如果原有的文件大小还大于需要下载的文件大小，就重置准备重新下载
    if(totalSize < downloadedLength.element){
      (tempFile.element as File).delete()
      // The new temp path is filePath plus ".tmp", written back through the Ref.
      tempFile.element = File(filePath + ".tmp")
    }else{
      raf = RandomAccessFile((tempFile.element as File), "rwd").apply {
        // Seeking to the stored length, e.g. 400, makes new bytes follow the existing ones. Mode
        // "rwd" writes content synchronously.
        seek(downloadedLength.element)                                        //跳过已下载的字节
      }
    }
    //返回一个InputStream对象获取服务端响应的数据
    val ism = response.body?.byteStream()

    val b = ByteArray(2 * 1024)
    var len = 0
    //记录下载总量
    var completeSize = downloadedLength.element
    try {
      while (ism?.read(b,0,b.size).also { len = it?: 0 } != -1) {
        // Cancellation is checked before each write. Returning here skips the rename and the
        // completion event, but the finally block still closes both streams.
        if (call.isCanceled()) {
          DownloadRequestManager.removeRequest(manager, url)
          return
        }
        //向文件中写入数据
        raf?.write(b, 0, len)
        //计算下载进度
        completeSize += len
        if (totalSize != 0L) {
          //计算当前下载节点百分比
          val progress = ((completeSize * 100) / totalSize).toInt()
          eventReporter.reportEvent1005(progress, url)
        }
      }
    }catch (e: Throwable){
      eventReporter.reportEvent1007(url, e.message ?: "文件读写流异常！")
      KLog.e("DownloadRequestManager", { "downloadContinueRequest onResponse error: ${e.message}" })
      // 读写失败后不把不完整的临时文件当作下载完成
      DownloadRequestManager.removeRequest(manager, url)
      return
    } finally {
      // The finally block also runs on every return inside the try, so the stream and file are
      // always closed.
      ism?.close()
      raf?.close()
    }

    (tempFile.element as File).renameTo(File(filePath))
    // The completion event is sent only after the loop ends normally, once the rename has run.
    eventReporter.reportEvent1006(url, filePath)
    DownloadRequestManager.removeRequest(manager, url)
  }
  private var raf: RandomAccessFile? = null
}

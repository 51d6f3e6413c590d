/*
 * Sink wrapper that forwards each write to its delegate. After each write, it reports the
 * cumulative upload percentage, with the task URL, to the request's progress listener.
 */
package unnamed

import android.util.Log
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

class ProgressRequestBody(private val requestBody: ProgressRequestBody2, delegate: Sink) : ForwardingSink(delegate) {

    //文件大小
    private var contentLength = 0L
    //已经上传的字节数
    private var bytesWritten = 0L

    override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        // The length is fetched on the first write. It is fetched again only while the stored
        // value is still 0.
        if (contentLength == 0L) {
            //获得contentLength的值，后续不再调用
            contentLength = requestBody.body.contentLength()
            Log.d("ProgressRequestBody", "ProgressRequestBody contentLength : " + contentLength)
        }
        //增加当前写入的字节数
        bytesWritten += byteCount
        //回调上传接口
        requestBody.progressListener?.let {
            // Percent is bytesWritten*100/contentLength: 512 of 2048 bytes reports 25.
            it.uploader.progressCallback.onProgress((bytesWritten * 100L / contentLength).toInt(), it.task.url)
        }
    }
}

/*
 * Wraps another request body so that uploads pass through a progress sink. Content type and length
 * come straight from the wrapped body, which must be assigned before OkHttp uses this one.
 */
package unnamed

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.buffer
import tv.athena.klog.api.KLog

/**
 * 带进度条的RequestBody
 */
class ProgressRequestBody2 : RequestBody() {
  @JvmField
  var progressListener: UploadItem? = null

  lateinit var body: RequestBody

  @JvmField
  var bufferedSink: BufferedSink? = null

  override fun contentType(): MediaType? {
    return body.contentType()
  }

  override fun contentLength(): Long {
    return body.contentLength()
  }

  override fun writeTo(sink: BufferedSink) {
    try {
      // The wrapping sink is built anew for each write, around the sink passed in.
      // Errors while writing are logged and rethrown.
      bufferedSink = ProgressRequestBody(this, sink).buffer()
      body.writeTo(bufferedSink!!)
      bufferedSink?.flush()
    } catch (e: Throwable) {
      KLog.e(ProgressRequestBody2::class.java.name, e.toString())
      throw e
    }
  }
}

/*
 * Forwards update-helper log calls to KLog at the matching level, and the throwable overload
 * passes the exception along. The tag argument is ignored: every message is logged under the fixed
 * UpdateHelperSdk tag.
 */
package unnamed

import tv.athena.klog.api.KLog

internal class UpdateHelperLogger : LogSink2 {

  override fun info(
    tag: String,
    message: String
  ) {
    KLog.i("UpdateHelperSdk", message)
  }

  override fun error(
    tag: String,
    message: String,
    throwable: Throwable
  ) {
    KLog.e("UpdateHelperSdk", message, throwable)
  }

  override fun error(
    tag: String,
    message: String
  ) {
    KLog.e("UpdateHelperSdk", message)
  }

  override fun debug(
    tag: String,
    message: String
  ) {
    KLog.d("UpdateHelperSdk", message)
  }

  override fun warn(
    tag: String,
    message: String
  ) {
    KLog.w("UpdateHelperSdk", message)
  }

  override fun verbose(
    tag: String,
    message: String
  ) {
    KLog.v("UpdateHelperSdk", message)
  }
}

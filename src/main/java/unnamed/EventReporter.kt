/*
 * Each method forwards to sendResult with its fixed event code. 1005 passes the message before the
 * result code, while 1006 and 1007 pass success and then error.
 */
package unnamed

/** 事件上报器，把 1005、1006、1007 事件转发给委托。 */
class EventReporter(private val delegate: FileTransferCenter) : EventReportApi {
  fun reportEvent1007(success: String, error: String?) {
    delegate.sendResult(1007, success, error)
  }

  fun reportEvent1005(resultCode: Int, msg: String) {
    delegate.sendResult(1005, msg, resultCode)
  }

  fun reportEvent1006(success: String, error: String?) {
    delegate.sendResult(1006, success, error)
  }
}

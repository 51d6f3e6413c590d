/*
 * Holds mutable reporting settings: app name, device id, report ratio and an optional reporter.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.reporter.IReporter

@Deprecated("废弃不再使用")
open class ReportConfig(
    var appName: String,
    var deviceId: String,
    var reportRatio: Float,
    var reporter: IReporter?
)

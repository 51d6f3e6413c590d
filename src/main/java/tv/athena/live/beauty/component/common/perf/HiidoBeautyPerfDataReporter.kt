/*
 * Works out, once at construction, which analytics endpoint beauty performance data goes to. The
 * choice uses the configured host name and the app's package name, and is kept next to the device
 * model and a SnappyHelper that is built lazily.
 */
package tv.athena.live.beauty.component.common.perf

import android.os.Build
import tv.athena.live.beauty.component.common.CommonService
import unnamed.BeautyLog
import unnamed.HiidoHostProvider

internal class HiidoBeautyPerfDataReporter(private val component: CommonService) {

    private val reportUrl: String

    private val deviceModel = Build.MODEL


    init {
        // A host name equal to the fixed value always wins. Otherwise a URL looked up by package
        // name is used, and the default applies only when that lookup gives null.
        reportUrl = if (component.config.hostName == "sodolive") {
            "https://hlog.analytics.example/o.gif?cmp=1&enc=b64"
        } else {
            val packageName = component.config.context.applicationInfo.packageName
            // Some host apps have their own report host, looked up by package name
            val hitUrl = HiidoHostProvider.hostUrls[packageName]
            BeautyLog.logDebug("HiidoHostProvider", "findHostUrlOrNull: pkg=$packageName, hitUrl=$hitUrl")
            if (hitUrl != null) {
                "$hitUrl/o.gif?cmp=1&enc=b64"
            } else {
                "https://mlog.analytics.example/o.gif?cmp=1&enc=b64"
            }
        }
        BeautyLog.logDebug("HiidoBeautyPerfDataReporter", "init: reportUrl=$reportUrl")
    }

    private val snappyHelper by lazy { SnappyHelper() }

    companion object {

    }
}

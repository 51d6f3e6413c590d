/*
 * Hooks the crash reporter's three callbacks. Before a crash is reported, it attaches the log
 * service's log files as the user log list. After reporting, it logs the crash id and the dump and
 * log file paths. The crash callback itself only logs its name.
 */
package unnamed

import com.yy.sdk.crashreport.CrashReport
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

class SdkCrashCallback : CrashReport.CrashCallback {

    private val TAG = "SdkInitUtils"

    override fun preCrashCallback(
        isNativeCrash: Boolean,
        dumpFile: String?,
        dumpSymbolFile: String?,
        logFile: String?
    ) {

        KLog.i(TAG, "preCrashCallback")

        // The user log list is left unchanged if no ILogService is found or it returns no file
        // list.
        ServiceLocator.getService(ILogService::class.java)?.fileLogList()
            ?.map { it.absolutePath }
            ?.let { CrashReport.setUserLogList(it) }
    }

    override fun afterCrashCallback(
        crashId: String?,
        isNativeCrash: Boolean,
        dumpFile: String?,
        dumpSymbolFile: String?,
        logFile: String?
    ) {

        KLog.i(TAG, "afterCrashCallback")
        KLog.i(TAG, "crashId=$crashId")
        KLog.i(TAG, "isNativeCrash=$isNativeCrash")
        KLog.i(TAG, "dumpFile=$dumpFile")
        KLog.i(TAG, "dumpSymbolFile=$dumpSymbolFile")
        KLog.i(TAG, "logFile=$logFile")
    }

    override fun crashCallback(
        crashId: String?,
        isNativeCrash: Boolean,
        dumpFile: String?,
        dumpSymbolFile: String?,
        logFile: String?
    ) {

        KLog.i(TAG, "crashCallback")

    }


}

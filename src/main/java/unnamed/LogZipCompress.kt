/*
 * Holder of the feedback log zipping: one shared instance, made before the first archive is built,
 * and the cleanup of a partly written archive when zipping fails.
 */
package unnamed

import tv.athena.klog.api.KLog
import java.io.File

class LogZipCompress {
    companion object {
        private const val TAG = "feedback_LogZipCompress"

        @JvmStatic
        var instance: LogZipCompress? = null

        /** Removes a zip file that could not be completed; a missing file is left as it is. */
        @JvmStatic
        fun deleteZipFile(zipFile: File?) {
            if (zipFile != null && zipFile.exists() && !zipFile.delete()) {
                KLog.w(TAG, "deleteZipFile failed: " + zipFile.absolutePath)
            }
        }
    }
}

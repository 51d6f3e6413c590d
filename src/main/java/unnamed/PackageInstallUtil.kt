/*
 * Reports whether a package is installed by asking DisplayHelper for its PackageInfo. A null
 * context, a null package manager, a null result or any exception all yield false, and an
 * exception is also logged.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageInfo
import com.yy.sec.yyprivacysdk.lib.DisplayHelper

object PackageInstallUtil {

    @JvmStatic
    fun isPackageInstalled(context: Context?, pkg: String?): Boolean {
        var obj: PackageInfo? = null
        return try {
            val packageManager = context?.packageManager
            if (packageManager != null) {
                obj = DisplayHelper.getPackageInfo(packageManager, pkg, 256)
            }
            obj != null
        } catch (e: Exception) {
            Logger4.error("PackageInstallUtil", "pkg: $pkg, get packageInfo is null, e=$e")
            false
        }
    }

}

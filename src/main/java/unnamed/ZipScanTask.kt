/*
 * Unbinds the platform account held in target (a PlatformAuthInfo) through the platform auth
 * service; the account dialog's confirm button runs it. The other small actions that once shared
 * this class by kind are plain lambdas at their call sites.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.platformauth.data.PlatformAuthInfo

/**
 * Both fields are set once and read only by invoke.
 */
class ZipScanTask(@JvmField val target: Any?, @JvmField val kind: Int) : () -> Any? {

    override fun invoke(): Any? {
        // Returns Unit only when the account has an id and the auth service is available;
        // otherwise it returns null without unbinding.
        val id = (target as PlatformAuthInfo).id
        var result: Unit? = null
        if (id != null) {
            val service = ServiceAccessor.getPlatformAuthService()
            if (service != null) {
                service.unbindPlatform(id)
                result = Unit
            }
        }
        return result
    }
}

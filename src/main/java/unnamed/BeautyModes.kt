/*
 * The beauty module's process-wide settings, injected when the beauty service is built: the app
 * context, the effect cache roots, the beauty mode and whether toasts are suppressed.
 */
package unnamed

import android.content.Context
import tv.athena.live.beauty.core.api.bean.BeautyMode

object BeautyModes {
    @JvmField val DEFAULT = BeautyMode.Default

    lateinit var applicationContext: Context
    var effectCacheRootDirPath: String? = null
    var sentinelEffectCacheDirPath: String? = null
    var beautyMode = BeautyMode.Default
    var disableAllToast = false

    @JvmStatic fun getAppContext(): Context = applicationContext
    @JvmStatic fun getContext(): Context = applicationContext
}

/*
 * Resolves the pay UI theme resource, using the default when the config or its color config is
 * null, and checks whether the default is in use.
 */
package unnamed

import tv.athena.revenue.payui.model.PayUIKitConfig

/** 默认主题的样式资源 ID */
private const val DEFAULT_THEME_RES_ID = 2131951994

val PayUIKitConfig?.themeResId: Int
    get() = this?.themeColorConfig?.themeResId ?: DEFAULT_THEME_RES_ID

val PayUIKitConfig?.isDefaultTheme: Boolean
    get() {
        val themeColorConfig = this?.themeColorConfig ?: return true
        return themeColorConfig.themeResId == DEFAULT_THEME_RES_ID
    }

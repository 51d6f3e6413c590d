/*
 * Picks the theme resource from the config's themeColorConfig, falling back to Pay_UI_Style when
 * no value is set.
 */
package tv.athena.revenue.payui.utils

import tv.athena.revenue.payui.R
import tv.athena.revenue.payui.model.PayUIKitConfig

object ThemeUtil
{
    fun getThemeStyle(config: PayUIKitConfig?): Int {
        val styleId = config?.themeColorConfig?.themeResId
        return styleId ?: R.style.Pay_UI_Style
    }

    // True when no custom theme is set or the configured one equals the default style.
    fun isDefaultTheme(config: PayUIKitConfig?): Boolean {
        return config == null || config.themeColorConfig == null || 
               config.themeColorConfig?.themeResId == R.style.Pay_UI_Style
    }
}

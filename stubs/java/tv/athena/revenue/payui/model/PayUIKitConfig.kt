/*
 * Stands in for the pay UI kit's configuration (billing SDK): only the theme its views take, which
 * ThemeUtil resolves. No kit is created here (see YYPayUIKit).
 */
package tv.athena.revenue.payui.model

class PayUIKitConfig {
    var themeColorConfig: ThemeColorConfig? = null
}

/** The pay UI theme an app picks: a style resource id. */
class ThemeColorConfig(var themeResId: Int)

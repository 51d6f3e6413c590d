/*
 * Sets the locale of a context's resources, so strings are read in that language.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleSetter {
    @Suppress("DEPRECATION")
    fun setLocale(context: Context, locale: Locale) {
        val resources = context.resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}

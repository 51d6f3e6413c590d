/*
 * Deprecated holder that reads the app's display density on first access.
 */
package unnamed

@Deprecated(message = "Old stuff", replaceWith = ReplaceWith("tv.athena.util.common.SizeUtils"))
object SizeUtilsLegacy {
    private val sScale = ContextHolder.getAppContext().resources.displayMetrics.density
}

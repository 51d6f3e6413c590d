/*
 * Empty object whose only content is a deprecation annotation naming two utility files.
 */
package unnamed

@Deprecated("ScreenUtils.java && SizeUtils.java")
object LegacyUtils

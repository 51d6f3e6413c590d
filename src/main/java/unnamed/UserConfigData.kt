/*
 * A user's saved beauty settings as the server keeps them: the beauty version, whether the server
 * answered with its default config, and the three JSON sections (beauty data, flat beauty data and
 * visual effects). It is also cached as JSON, so it stays a plain data class.
 */
package unnamed

data class UserConfigData(
    val lastBeautyVersion: Int,
    val isDefaultConfig: Int,
    val yyData: String?,
    val yyDataFlat: String?,
    val visualEffects: String?,
)

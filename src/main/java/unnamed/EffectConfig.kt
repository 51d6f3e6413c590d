/*
 * Where effect files live, for a host that keeps them elsewhere: a non-empty rootDirOverride
 * replaces both effect roots, and baseDir roots the skin sentinel directories. Both stay unset
 * unless a host sets them before the first effect path is built.
 */
package unnamed

object EffectConfig {
    @JvmField
    var rootDirOverride: String? = null

    @JvmField
    var baseDir: String? = null
}

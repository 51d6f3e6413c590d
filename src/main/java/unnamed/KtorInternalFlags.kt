/*
 * Reads the io.ktor.internal.disable.sfg system property once; sfgDisabled is true only for the
 * exact string true.
 */
package unnamed

object KtorInternalFlags {
    @JvmField
    val sfgDisabled: Boolean = System.getProperty("io.ktor.internal.disable.sfg") == "true"
}

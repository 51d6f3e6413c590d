/*
 * Holds one shared size limit, built from 2048 and 65535.
 */
package unnamed

object RenderLimits {
    @JvmField
    val limits: SizeLimit

    init {
        SizeLimit(4096, 4096)
        limits = SizeLimit(2048, 65535)
    }
}

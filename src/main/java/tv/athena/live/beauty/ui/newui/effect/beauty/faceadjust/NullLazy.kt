/*
 * Lazy whose value is always null and which always reports initialized.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

internal class NullLazy : Lazy<Any?> {
    override val value: Any? get() = null

    override fun isInitialized(): Boolean {
        return true
    }
}

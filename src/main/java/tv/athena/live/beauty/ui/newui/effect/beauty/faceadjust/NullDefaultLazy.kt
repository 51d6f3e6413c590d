/*
 * Lazy that always reports itself initialized and always yields null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

internal class NullDefaultLazy : Lazy<Any?> {
    override fun isInitialized(): Boolean = true

    override val value: Any? get() = null
}

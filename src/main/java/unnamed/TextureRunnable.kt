/*
 * Deferred call to VideoFrameBridge.completeWhenReady with stored arguments. It passes the
 * caller's own Ref.BooleanRef holders, not their values, so both sides share them.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge
import kotlin.jvm.internal.Ref

internal class TextureRunnable(
    private val mediaInfo: Any,
    private val onNotify: () -> Unit,
    private val outer: Ref.BooleanRef,
    private val backOuter: Ref.BooleanRef,
    private val exceptionOuter: Ref.BooleanRef,
    private val type: Int
) : () -> Unit {

    override fun invoke() {
        // Type 0 passes false as the last argument; any other type, negatives included, passes
        // true.
        when (type) {
            0 -> VideoFrameBridge.completeWhenReady(mediaInfo, onNotify, outer, backOuter, exceptionOuter, false)
            else -> VideoFrameBridge.completeWhenReady(mediaInfo, onNotify, outer, backOuter, exceptionOuter, true)
        }
    }
}

/*
 * Routes one three-argument call to one of two behaviours chosen by n, casting k and the
 * arguments to the types that branch expects. Both update screen state: they keep a selection in
 * step when an item moves, or record voice audition progress. An n that does not match its
 * argument types fails at the first cast.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.resourcelibrary.workspace.AllWidgetsPreviewFragment
import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import kotlinx.coroutines.flow.update

class DispatchingFunction3(
    @JvmField val k: Any?,
    @JvmField val n: Int
) : (Any?, Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(second: Any?, third: Any?, fourth: Any?): Any? =
        when(n) {
            // Branch 0: when an item moves, the stored selection follows it only if it is the
            // selected item, and an unchanged position does nothing.
            0 -> {
                (k as AllWidgetsPreviewFragment).run {
                    val before = second as Int
                    val now = third as Int
                    val item = fourth as ResourceItem
                    if (before != now) {
                        if (item == selectedItem) {
                            selectedPosition = now
                        }
                    }
                    Unit
                }
            }
            else -> {
                // Any n other than 0 lands here. The state is updated atomically, and audition
                // and position are written only while the effect is still the selected one, so
                // progress for a deselected effect is dropped.
                val type = k as VoiceChangerManager
                val effect = second as VoiceChangerEffect
                val audition = third as VoiceChangerAuditionState
                val position = fourth as Long
                type.stateHolder.mutableState.update {
                    if (it.selectedId == effect.id) {
                        it.copy(audition = audition, recordMillis = position)
                    } else {
                        it
                    }
                }
            }
        }

}

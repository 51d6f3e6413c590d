/*
 * Text of the effect lists for the beauty logs: each effect group or server effect in its short
 * form, anything else as it prints itself.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

object BeautyListFormatter {
    fun format(list: Collection<*>): String = list.joinToString(prefix = "[", postfix = "]") {
        when (it) {
            is EffectGroup -> it.toSimpleString()
            is ServerEffect -> it.toSimpleString()
            else -> it.toString()
        }
    }

    fun formatSimple(list: Collection<*>): String = "size=${list.size} " + format(list)
}

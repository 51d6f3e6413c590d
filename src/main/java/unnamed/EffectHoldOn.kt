/*
 * Pairs an EffectType with a flag saying whether that effect is held on.
 */
package unnamed

import tv.athena.live.beauty.core.api.bean.EffectType

data class EffectHoldOn(val type: EffectType, val holdOn: Boolean)

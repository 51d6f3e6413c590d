package unnamed

import tv.athena.live.beauty.core.tempdata.EffectGroup

/** The empty beauty list: the start value of the face flows and the local default, as no default ships. */
object EmptyBeautyList : List<EffectGroup> by emptyList() {
    @JvmField
    val EMPTY: List<EffectGroup> = this
}

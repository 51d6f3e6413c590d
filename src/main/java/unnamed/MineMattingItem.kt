/*
 * Matting resource entry that adds to EffectDownloadState a mutable MineItemState, a fixed
 * selected flag and a mutable visibility flag. toString reports the effect's id, url and state.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.MineItemState

class MineMattingItem(
    effect: ServerEffect,
    type: MattingResType,
    var state: MineItemState = MineItemState.NONE,
    val selected : Boolean = false,
    var visible: Boolean = false
) : EffectDownloadState(effect,type) {

    override fun toString(): String {
        return "MineMattingItem(id=${serverEffect.id}, file=${serverEffect.url}, state=$state)"
    }
}

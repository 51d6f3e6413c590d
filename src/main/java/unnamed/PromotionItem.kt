/*
 * Promotion dialogs of the beauty panel: which promotions were already shown (by cache id), the
 * dialog to pop for an effect (its kind, group and effect), whether one was shown in this process,
 * and the kinds of resource downloaded for it.
 */
package unnamed

import tv.athena.live.beauty.component.common.promotion.PromotionDialogType
import tv.athena.live.beauty.core.tempdata.ServerEffect

data class PromotionItem(val id: String?)

data class PromotionEventParam(val type: PromotionDialogType, val groupBid: String?, val effect: ServerEffect)

object PromotionDialogState {
    @Volatile
    var isAlreadyShowPromotionDialog: Boolean = false
}

enum class ResourceCategory { Effect, VirtualBackground }

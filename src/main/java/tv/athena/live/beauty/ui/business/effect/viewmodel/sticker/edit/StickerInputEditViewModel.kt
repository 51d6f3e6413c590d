/*
 * Sends text-sticker input to the current sticker repository's audit and returns its CheckResult.
 * The component's beauty mode selects either a plain-text audit or one built from StickerEditInfo.
 * When there is no audit repository or no edit info, it returns an error EmptyCheck instead.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit

import androidx.lifecycle.ViewModel
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.sticker.StickerComponent
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import unnamed.BeautyLog
import unnamed.CheckResult
import unnamed.ResourceHelper
import unnamed.StickerEditInfo

class StickerInputEditViewModel(private val stickerComponent: StickerComponentViewModel): ViewModel() {

    fun getEffectKind(): StickerRenderRepository? {
        // A state that is neither null nor a StickerRenderRepository makes this cast throw
        // ClassCastException.
        return stickerComponent.effectRepoState.value as StickerRenderRepository?
    }

    suspend fun submitText(text : String, editInfo: StickerEditInfo?): CheckResult {
        val uiContext = stickerComponent.effectRepoState.value
        val repo = uiContext as StickerRenderRepository?
        return when(val audit = repo?.auditRepository) {
            // A null state, or a repository without an audit repository, gives the error message
            // and no audit.
            null -> CheckResult.EmptyCheck(ResourceHelper.getString(R.string.str_text_sticker_has_error))
            else -> {
                // The safe-call chain stops at the first null, so a missing component or context
                // gives null; null differs from BEAUTY_MODE_ONLY and so selects the plain-text
                // audit.
                val beautyMode = (stickerComponent.component as StickerComponent?)?.beautyContext?.config?.beautyMode
                if (beautyMode != BeautyMode.BEAUTY_MODE_ONLY) {
                    val result = audit.submitText(text)
                    BeautyLog.logInfo("StickerInputEditViewModel", "[submitText] text=$text, result=$result")
                    result
                }else {
                    // In BEAUTY_MODE_ONLY the text argument goes only to the error log; the audit
                    // uses editInfo.
                    if ((editInfo != null)) {
                        val result = audit.submitTextV2Info(editInfo)
                        BeautyLog.logInfo("StickerInputEditViewModel", "[submitTextV2] text=${editInfo.textContent} , result=$result")
                        result
                    } else {
                        BeautyLog.logError("StickerInputEditViewModel", "[submitText] text=$text, 生成贴纸信息失败，没有StickerEditInfo")
                        CheckResult.EmptyCheck(ResourceHelper.getString(R.string.str_text_sticker_has_error))
                    }
                }
            }
        }
    }

    companion object {
    }
}

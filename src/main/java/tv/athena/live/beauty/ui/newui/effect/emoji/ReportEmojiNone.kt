/*
 * Reports a "none" module click, reloads the emojis, then notifies the common service of an emoji
 * modification.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import tv.athena.live.beauty.bean.ModifyType

internal suspend fun EmojiEffectViewPageDialogFragment.reportEmojiNone() {
    componentViewModel?.statisticsReport
        ?.reportModuleClick(null, "none")
    viewModel?.loadEmojis()
    componentContext?.commonService?.notifyModify(ModifyType.EMOJI)
}

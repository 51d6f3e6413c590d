/*
 * Runs the store refresh and shows an overlay while it runs, but only when the current list is
 * empty.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.constraintlayout.widget.ConstraintLayout
import tv.athena.live.beauty.R
import unnamed.LoadingManager

/**
 * 列表为空时显示加载框, 刷新结束后关闭
 * */
internal suspend fun EmojiEffectViewPageDialogFragment.refreshEmojiLoading() {
    // A missing view model, or a value that is not a List, counts as not empty, so no overlay is
    // shown.
    val loadingManage: LoadingManager? = if ((viewModel?.emojiList?.value as? List<*>)?.isEmpty() == true) {
        // requireView throws when the fragment has no view, so this must run while the view
        // exists.
        LoadingManager(requireView().findViewById<ConstraintLayout>(R.id.ent_emoji_content_layout)).apply {
            show(null)
        }
    } else {
        null
    }
    viewModel?.holder?.store?.refresh()
    loadingManage?.dismiss()
}

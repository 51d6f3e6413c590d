/*
 * Suspends while the view model's repository loads effects; does nothing if either is missing.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

internal suspend fun EmojiEffectViewPageDialogFragment.loadEmojiRepository() {
    viewModel?.repository?.loadEffects()
}

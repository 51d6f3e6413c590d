/*
 * A Lazy that never holds a view model: value is always null and isInitialized always reports
 * true.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.EmojiEffectViewPageViewModel

class NullViewModelLazy : Lazy<EmojiEffectViewPageViewModel?> {
    override val value: EmojiEffectViewPageViewModel?
        get() = null

    override fun isInitialized(): Boolean {
        return true
    }
}

/*
 * Each invoke builds a new EmojiViewModelFactory tied to the given dialog fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(private val fragment: EmojiEffectViewPageDialogFragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return EmojiViewModelFactory(fragment)
    }
}

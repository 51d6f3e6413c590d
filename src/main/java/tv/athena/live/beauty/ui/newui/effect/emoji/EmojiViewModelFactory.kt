package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.EmojiEffectViewPageViewModel

class EmojiViewModelFactory(private val fragment: EmojiEffectViewPageDialogFragment) :
    ViewModelProvider.Factory {
    /**
     * Always builds EmojiEffectViewPageViewModel whatever modelClass asks for. dataHolder
     * and effectComponent must be non-null by now.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return EmojiEffectViewPageViewModel(
            fragment.dataHolder!!, fragment.effectComponent!!
        ) as T
    }

}

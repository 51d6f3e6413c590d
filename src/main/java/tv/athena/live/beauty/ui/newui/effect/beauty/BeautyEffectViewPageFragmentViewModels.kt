/*
 * Builds the parts needed to create the page view model: a producer that returns the fragment
 * itself as the store owner, a lookup for that owner's store, and a factory that builds
 * BeautyEffectViewPageViewModel from the fragment's params and component. nullLazy always counts
 * as initialized and always yields null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel

internal fun fragmentOwner(fragment: Fragment): () -> Fragment =
    { fragment }

internal val nullLazy = object : Lazy<Nothing?> {
    override val value: Nothing?
        get() = null

    override fun isInitialized() = true
}

/**
 * Ignores modelClass and always builds BeautyEffectViewPageViewModel. componentContext and
 * beautyComponent must be non-null by creation time, or this throws.
 */
internal fun pageViewModelFactory(fragment: BeautyEffectViewPageFragment): () -> ViewModelProvider.Factory =
    {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                BeautyEffectViewPageViewModel(
                    fragment.beautyParams!!,
                    fragment.beautyComponent!!
                ) as T
        }
    }

/**
 * The owner is looked up again each time the returned function runs, not when this function is
 * called.
 */
internal fun pageViewModelStore(ownerProducer: () -> ViewModelStoreOwner): () -> ViewModelStore =
    { ownerProducer().viewModelStore }

/*
 * Returns the owner's view model store, calling ownerProducer anew on every invoke rather than
 * caching it.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}

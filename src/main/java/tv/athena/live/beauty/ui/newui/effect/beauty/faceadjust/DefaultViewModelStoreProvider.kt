/*
 * Function object that calls ownerProducer on every invocation and returns that owner's
 * ViewModelStore, so the owner is looked up only when invoked.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class DefaultViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerProducer.invoke().viewModelStore
    }
}

/*
 * The coroutine scope tied to a fragment's (or any lifecycle owner's) lifecycle, under the names its
 * callers use.
 */
package unnamed

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

object FragmentScopeHelper {
    @JvmStatic fun getLifecycleScope(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycleScope
    @JvmStatic fun getScope(owner: LifecycleOwner) = getLifecycleScope(owner)
    @JvmStatic fun scopeOf(owner: LifecycleOwner) = getLifecycleScope(owner)
    @JvmStatic fun of(owner: LifecycleOwner) = getLifecycleScope(owner)
    @JvmStatic fun get(owner: LifecycleOwner) = getLifecycleScope(owner)
    @JvmStatic fun lifecycleScope(owner: LifecycleOwner) = getLifecycleScope(owner)
    @JvmStatic fun fragmentScope(owner: LifecycleOwner) = getLifecycleScope(owner)
    @JvmStatic fun forFragment(owner: LifecycleOwner) = getLifecycleScope(owner)
}

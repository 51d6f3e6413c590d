package tv.athena.live.beauty.ui.newui.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import unnamed.BeautyLog
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import tv.athena.live.beauty.ui.bridge.CommonSingleService

/** The coroutine scope of a beauty panel fragment: its lifecycle scope. */
fun fragmentScope(fragment: Fragment): LifecycleCoroutineScope = fragment.lifecycleScope

@JvmName("fragmentScopeOf")
fun Fragment.fragmentScope(): LifecycleCoroutineScope = lifecycleScope

val Fragment.fragmentScope: LifecycleCoroutineScope get() = lifecycleScope

fun scopeOf(fragment: Fragment): LifecycleCoroutineScope = fragment.lifecycleScope

fun lifecycleScopeOf(fragment: Fragment): LifecycleCoroutineScope = fragment.lifecycleScope

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.showView() = show()

fun View.hideView() = hide()

/** Whether the screen is in portrait. */
fun isVerticalScreen(): Boolean = CommonSingleService.isVerticalLayout()

/**
 * A view model of this fragment (or of ownerProducer's owner) built from the given dependencies
 * by the view model's constructor that takes as many arguments. When one of them is null the view
 * model is never built and the lazy yields null.
 */
inline fun <reified VM : ViewModel> Fragment.createNullableViewModel(
    vararg args: Any?,
    noinline ownerProducer: () -> ViewModelStoreOwner = { this }
): Lazy<VM?> {
    if (args.any { it == null }) {
        BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:${this::class.java.canonicalName} null viewModel")
        return lazyOf(null)
    }
    return createViewModelLazy(VM::class, { ownerProducer().viewModelStore }, factoryProducer = {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                modelClass.constructors.first { it.parameterCount == args.size }.newInstance(*args) as T
        }
    })
}

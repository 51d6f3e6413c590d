package tv.athena.live.beauty.ui.newui.utils

import android.view.View
import androidx.fragment.app.Fragment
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

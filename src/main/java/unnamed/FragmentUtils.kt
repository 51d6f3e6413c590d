/*
 * Window setup for the app's dialog fragments, called from their onStart under several names. The
 * window gets a transparent background and spans the screen width at the bottom; full screen (the
 * Boolean argument) makes it fill the height as well and hide the system bars. A block may then
 * adjust the window params (animation, dim, size). An Int passed last marks which arguments are
 * defaults: bit 0 the Boolean, bit 1 the block.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

object FragmentUtils {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun setupWindow(fragment: Fragment, vararg args: Any?) {
        var fullScreen = false
        var block: ((WindowManager.LayoutParams) -> Any?)? = null
        var mask = 0
        for (arg in args) when (arg) {
            is Boolean -> fullScreen = arg
            is Function1<*, *> -> block = arg as (WindowManager.LayoutParams) -> Any?
            is Int -> mask = arg
        }
        if (mask and 1 != 0) fullScreen = false
        if (mask and 2 != 0) block = null
        val window = (fragment as? DialogFragment)?.dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = if (fullScreen) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.BOTTOM
        block?.invoke(params)
        window.attributes = params
        if (fullScreen) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    @JvmStatic fun setupDialogWindow(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun setupDialog(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyWindowStyle(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyWindowLayout(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyDialogStyle(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyDialogWindow(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyDialogLayout(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyDefaultWindowLayout(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyLandscapeWindow(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyImmersionWindow(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun applyFrameSize(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun setFullScreen(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun initDialogLayout(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun configure(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun adjustWindow(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun adjustDialogWindow(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun register(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun reloadFragment(fragment: Fragment, vararg args: Any?) = setupWindow(fragment, *args)
    @JvmStatic fun initDialogWindow(fragment: Fragment, block: ((WindowManager.LayoutParams) -> Any?)?) = setupWindow(fragment, block)
    @JvmStatic fun hackDrawOverStatusBar(fragment: Fragment, block: ((WindowManager.LayoutParams) -> Any?)?) = setupWindow(fragment, block)
    @JvmStatic fun collectEvents(fragment: Fragment, block: ((WindowManager.LayoutParams) -> Any?)?) = setupWindow(fragment, block)

    /** Runs the block with the fragment and the value while the fragment is added. */
    fun <F : Fragment, P> dispatch(fragment: F, param: P, block: (F, P) -> Unit) {
        if (fragment.isAdded) block(fragment, param)
    }
}

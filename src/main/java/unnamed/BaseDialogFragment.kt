/*
 * Base dialog fragment that guards showing and dismissing against dead fragment managers and
 * activities, and builds a titleless dialog that closes on an outside touch. When the common
 * service asks for it, onCreateDialog also hides the navigation bar if the device has one.
 * onDestroyView empties a private map through the overridable clearMap.
 */
package unnamed

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.ui.bridge.getCommonSingleService

open class BaseDialogFragment : DialogFragment() {
    private val map: MutableMap<Any, Any> = mutableMapOf()

    open fun clearMap() {
        map.clear()
    }

    /**
     * Dismisses only while the dialog, its window and an undestroyed activity all exist.
     * dismissAllowingStateLoss avoids an exception if state was already saved; in any other case
     * the method only logs.
     */
    fun safeDismiss() {
        if (dialog != null
            && dialog?.window != null
            && activity != null
            && !activity!!.isDestroyed) {
            super.dismissAllowingStateLoss()
        } else {
            Log.w("NoTitleDialogFragment", "safeDismiss: error dialog=$this. dialog=$dialog, activity=$activity")
        }
    }

    fun safeShow(manager: FragmentManager?) {
        if (manager == null) {
            Log.w("NoTitleDialogFragment", "safeShow: error dialog=$this. manager=null")
            return
        }
        // Showing after the manager has saved state would throw, so a destroyed or saved manager
        // only produces a warning. Every show uses the same fixed tag.
        if (!manager!!.isDestroyed() && !manager!!.isStateSaved) {
            super.show(manager!!, "GreenMattingSettingDialogFragment")
        } else {
            Log.w("NoTitleDialogFragment", "safeShow: error dialog=$this. isDestroyed=${manager.isDestroyed()}, isStateSaved=${manager.isStateSaved}")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        if (getCommonSingleService().shouldHideNavigationBar()) {
            val resources: Resources = dialog!!.context.resources
            val resourceId =
                resources.getIdentifier("config_showNavigationBar", "bool", "android")
            // getIdentifier returns 0 when the resource is absent, so the answer then defaults to
            // no navigation bar.
            var hasNavigationBar = if (resourceId > 0) {
                resources.getBoolean(resourceId)
            } else {
                false
            }
            try {
                val systemPropertiesClass = Class.forName("android.os.SystemProperties")
                val m = systemPropertiesClass.getMethod("get", String::class.java)
                val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys") as String
                // The system property, read by reflection, overrides the resource: "1" means no
                // bar, "0" means a bar, and anything else keeps the resource value. If reflection
                // fails, the resource value stands.
                hasNavigationBar = if ("1" == navBarOverride) {
                    false
                } else if ("0" == navBarOverride) {
                    true
                } else {
                    hasNavigationBar
                }
            } catch (e: java.lang.Exception) {
                BeautyLog.logError("ScreenUtil", e.toString())
            }

            // The window is made non-focusable while the immersive hide-navigation flags are
            // applied, then focusable again.
            if (hasNavigationBar) {
                dialog.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                )
                dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
        }

        // The title divider is looked up by name, and the safe call does nothing if it is not
        // found.
        val divider = dialog.findViewById<View>(requireContext().resources.getIdentifier("android:id/titleDivider", null, null))
        divider?.setBackgroundColor(Color.TRANSPARENT)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearMap()
    }
}

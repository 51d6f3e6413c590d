/*
 * Computes screen and navigation-bar sizes from system resources and the default display, logging
 * failures under the DragArea tag and falling back to defaults instead of throwing.
 * getScreenHeight and getRealScreenSize take the display's real size and subtract the bar height
 * only when hasNavigationBar reports a shown bar. hasNavigationBar rejects a zero bar height, then
 * checks ROM-specific settings that hide the bar, and otherwise compares real and usable display
 * metrics. Context and resources always come from commonSingleService.
 */
package unnamed

import android.content.Context
import android.graphics.Point
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import tv.athena.live.beauty.ui.bridge.commonSingleService

object ScreenUtils {
    /**
     * 获取导航栏高度
     */
    @JvmStatic
    fun getNavigationBarHeight(): Int {
        // Looks up the platform dimension by name; null resources or an id of 0 leave the height
        // at 0, and any exception also yields 0.
        return try {
            val resources = commonSingleService().getResources()
            var nbHeight = 0
            resources?.let {
                val resourceId = it.getIdentifier("navigation_bar_height", "dimen", "android")
                if (resourceId > 0) {
                    nbHeight = it.getDimensionPixelSize(resourceId)
                }
            }
            nbHeight
        } catch (e: Exception) {
            BeautyLog.logInfo(TAG, "getNavigationBarHeight e=${e.stackTrace}")
            0
        }
    }

    /**
     * 获取屏幕的高度
     */
    @JvmStatic
    fun getScreenHeight(): Int {
        // Starts from the usable display height, so an exception anywhere below still returns that
        // value.
        var screenHeight = commonSingleService().getResources().displayMetrics.heightPixels
        try {
            val wm: WindowManager =
                commonSingleService().getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val point = Point()
            wm.defaultDisplay.getRealSize(point)
            val y = point.y
            val navigationBarHeight = getNavigationBarHeight()
            val hasNavigationBar: Boolean = hasNavigationBar()
            // For example, a real height of 2400 with a shown 126-pixel bar gives 2274; with no
            // bar the real height is kept.
            val realHeight = if (hasNavigationBar) y - navigationBarHeight else y
            screenHeight = realHeight
            BeautyLog.logInfo(TAG, "isOutOfDragArea y:${y}," +
                "nbHeight:$navigationBarHeight,isShowNb:${hasNavigationBar}" +
                ",realHeight:$realHeight, realWidth:${point.x}")
        } catch (e: Exception) {
            BeautyLog.logInfo(TAG, "getScreenHeight e=${e.stackTrace}")
        }
        return screenHeight
    }

    @JvmStatic
    fun getRealScreenSize(): IntArray {
        // Index 0 holds the width and index 1 the height; both stay 0 if an exception occurs
        // before they are written.
        val widthHeight = IntArray(2)
        try {
            // The safe cast means a missing window manager leaves the point at 0,0 instead of
            // throwing.
            val wm = commonSingleService().getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            val point = Point()
            wm?.defaultDisplay?.getRealSize(point)
            val width = point.x
            val screenHeight = point.y
            var navigationBarHeight = getNavigationBarHeight()
            val hasNavigationBar = hasNavigationBar()
            val realHeight = if (hasNavigationBar) screenHeight - navigationBarHeight else screenHeight
            widthHeight[0] = width
            widthHeight[1] = realHeight
        } catch (e: Exception) {
            BeautyLog.logInfo(TAG, "getRealScreenSize e=${e.stackTrace}")
        }
        return widthHeight
    }

    /**
     * 是否显示虚拟导航栏
     */
    @JvmStatic
    fun hasNavigationBar(): Boolean {
        // Starts false, so a null context, a zero bar height or any exception all report no
        // navigation bar.
        var hasNav = false
        val context = commonSingleService().getContext()
        try {
            if (context != null) {
                val navigationBarHeight = getNavigationBarHeight()
                if (navigationBarHeight != 0) {
                    // Each branch pairs a ROM name from RomUtils with one setting; when the
                    // current ROM matches and that setting is non-zero, the bar counts as hidden.
                    // Display geometry is consulted only when no branch matches.
                    hasNav = if (RomUtils.NAV_BAR_MIN_ROM[0] == RomUtils.current().name
                        && 0 != Settings.Global.getInt(
                            context.contentResolver,
                            "navigationbar_is_min", 0
                        )
                    ) {
                        false
                    } else if (RomUtils.FORCE_FSG_NAV_BAR_ROM[0] == RomUtils.current().name
                        && 0 != Settings.Global.getInt(
                            context.contentResolver,
                            "force_fsg_nav_bar", 0
                        )
                    ) {
                        false
                    } else if (RomUtils.NAV_GESTURE_ROM[0] == RomUtils.current().name
                        && 0 != Settings.Secure.getInt(
                            context.contentResolver,
                            "navigation_gesture_on", 0
                        )
                    ) {
                        false
                    } else {
                        hasNavigationBarOnDisplay(context)
                    }
                }
            }
        } catch (e: Exception) {
            BeautyLog.logInfo(TAG, "hasNavigationBar e=${e.stackTrace}")
        }
        return hasNav
    }

    @JvmStatic
    fun hasNavigationBarOnDisplay(context: Context): Boolean {
        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val realDisplayMetrics = DisplayMetrics()
        display.getRealMetrics(realDisplayMetrics)
        val realHeight = realDisplayMetrics.heightPixels
        val realWidth = realDisplayMetrics.widthPixels
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)
        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels
        // Checks along the longer usable side, so both orientations work: in portrait, a usable
        // height of 2274 plus a 126 bar fits within a real height of 2400.
        val hasNav =
            if (displayHeight > displayWidth) {
                getNavigationBarHeight() + displayHeight <= realHeight
            } else {
                getNavigationBarHeight() + displayWidth <= realWidth
            }
        // A real size that matches the usable size in both dimensions means no bar, even when the
        // fit check passes.
        return hasNav && (realWidth - displayWidth > 0 || realHeight - displayHeight > 0)
    }

    private const val TAG = "DragArea"
}

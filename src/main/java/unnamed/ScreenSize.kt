/*
 * Reports the default display's real size in pixels, found through the app context's window
 * manager and the privacy helper's display lookup. Each getter queries afresh, so the result
 * follows the current rotation; the screenWidth and screenHeight properties read the same
 * getters.
 */
package unnamed

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.yy.sec.yyprivacysdk.lib.DisplayHelper

object ScreenSize {

    /** The current real width and height, as the getters below give them. */
    val screenWidth: Int
        @JvmName("screenWidthValue") get() = getScreenWidth()
    val screenHeight: Int
        @JvmName("screenHeightValue") get() = getScreenHeight()

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(): Int {
        val windowManager =
            AppContextHolder.getAppContext().getSystemService(Context.WINDOW_SERVICE)
        val display = DisplayHelper.getDefaultDisplay(windowManager as WindowManager)
        val outPoint = Point()
        // getRealSize gives the whole display area, with no system bar areas subtracted.
        display.getRealSize(outPoint)
        return outPoint.y
    }

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(): Int {
        val windowManager =
            AppContextHolder.getAppContext().getSystemService(Context.WINDOW_SERVICE)
        val display = DisplayHelper.getDefaultDisplay(windowManager as WindowManager)
        val outPoint = Point()
        display.getRealSize(outPoint)
        return outPoint.x
    }
}

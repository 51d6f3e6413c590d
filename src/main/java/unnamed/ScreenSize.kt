/*
 * Reports the default display's real size in pixels, found through the app context's window
 * manager and the privacy helper's display lookup. Each getter queries afresh, so the result
 * follows the current rotation. The screenWidth and screenHeight fields are never written by these
 * getters.
 */
package unnamed

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.yy.sec.yyprivacysdk.lib.DisplayHelper

object ScreenSize {

    var screenWidth: Int = 0
    var screenHeight: Int = 0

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

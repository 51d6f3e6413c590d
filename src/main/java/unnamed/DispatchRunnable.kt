/*
 * Bundles several deferred actions into one Runnable: it stores a type code and four untyped
 * arguments, and run() picks a branch by that code and casts the arguments back. The branches
 * run the upgrade version check, forward text updates to sticker renderers and check a web page's
 * log line. (The capture-session, CameraX, Media3, StickerTextRenderer, screen-record stop and
 * video-widget kinds of another version, whose classes or members are left out or exist nowhere,
 * are not here.) No state is kept between runs, so callers must put arguments of the exact
 * expected types in the expected slots.
 */
package unnamed

import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import com.yy.yycampro.baselib.framework.webview.method.UIMethod
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2

/**
 * taskType picks the branch in run(), and a value without a branch does nothing. A wrong
 * argument type only shows up as a ClassCastException when run() executes.
 */
class DispatchRunnable(val taskType: Int, val arg1: Any?, val arg2: Any?, val arg3: Any?, val arg4: Any?) : Runnable {
    override fun run() {
        when (taskType) {
            2 -> {
                val self = arg1 as DefaultUpgradeStrategy
                val newVersion = arg2 as String
                val activity = arg3 as BaseActivity
                val callback = arg4 as Function2<Boolean, ResultData?, Unit>
                // The version is stored on the strategy before the check runs, so it stays set
                // whatever the check does.
                self.updateVersion = newVersion
                DefaultUpgradeStrategy.checkNewVersion(newVersion, activity, callback)
            }
            7 -> {
                (arg1 as MultiTextStickerRenderImplV2).updateMultiTextSticker(
                    arg2 as Array<String>,
                    arg3 as Array<String>,
                    arg4 as Array<String>
                )
            }
            9 -> {
                val self = arg1 as TextStickerRenderImpl
                val text = arg2 as String
                val color = arg3 as String
                val outlineColor = arg4 as String
                self.updateTextSticker(text, color, outlineColor)
            }
            10 -> {
                // The page may give no callback, so the last cast allows null.
                UIMethod.logWebViewMessage(
                    arg1 as String,
                    arg2 as ResultData,
                    arg3 as UIMethod,
                    arg4 as IApiModule.JsCallback?
                )
            }
        }
    }
}

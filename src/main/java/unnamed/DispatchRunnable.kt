/*
 * Bundles several deferred actions into one Runnable: it stores a type code and four untyped
 * arguments, and run() picks a branch by that code and casts the arguments back. The branches
 * run the upgrade version check and forward text updates to sticker renderers (the
 * StickerTextRenderer kind 6 went out with that renderer). No state is kept
 * between runs, so callers must put arguments of the exact expected types in the expected slots.
 */
package unnamed

import com.yy.mobile.util.javascript.ResultData
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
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
                val path1 = arg2 as String
                val path2 = arg3 as String
                val path3 = arg4 as String
                self.updateTextSticker(path1, path2, path3)
            }
        }
    }
}

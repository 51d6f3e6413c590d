/*
 * Renders dynamic sticker effects by swapping the requested effect file for an
 * orientation-specific file in the same directory before passing it to
 * RenderEffectImpl.createEffect. A direction change recreates the current effect, so the file is
 * chosen again for the new rotation. When no replacement can be built, the callback receives null.
 */
package unnamed

import android.content.Context
import android.view.WindowManager
import java.io.File

open class OldDynamicStickerRender(
    name: String,
    engine: VideoEffectProducer
) : RenderEffectImpl(name, engine) {

    class Options

    override fun getLogTag(): String {
        return "OldYYDynamicStickerRenderImpl@" + instanceId + '[' + renderName + ']'
    }

    init {
        updateRenderName(name)
    }

    override fun createEffect(effectFile: EffectFile, netCallback: EffectResultHandler?) {
        getEffectFileWithDirection(effectFile)?.let {
            super.createEffect(it, netCallback)
        } ?: {
            RenderLog.error(getLogTag(), "createEffect: getEffectFileWithDirection is null")
            netCallback?.onResult(null)
        }.invoke()
    }

    /**
     * 新版动态贴纸的屏幕方向
     * 解压目录下以 effect{0|1}.ofeffect 区分竖屏（0）和横屏（1）
     * 对应方向的文件不存在时回退到 effect0.ofeffect
     */
    private fun getEffectFileWithDirection(effectFile: EffectFile): EffectFile? {
        val effectPath = effectFile.filePath
        if (effectPath.endsWith(".zip")) {
            RenderLog.error(getLogTag(), "getEffectFileWithDirection: ignore, not support zip")
            return null
        }
        val effectDir = File(effectPath).parent
        if (effectDir == null) {
            RenderLog.error(getLogTag(), "getEffectFileWithDirection: ignore, not found parent dir")
            return null
        }
        val rotation = (AppGlobals.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        // Rotation values 0 and 2 select effect0 and any other value selects effect1. For example,
        // rotation 1 in directory /d gives /d/effect1.ofeffect, and falls back to
        // /d/effect0.ofeffect if that file is missing. The fallback file is not checked for
        // existence.
        val isVertical = rotation == 0 || rotation == 2
        var newEffect = "$effectDir/effect${if (isVertical) 0 else 1}.ofeffect"
        if (!File(newEffect).exists()) {
            RenderLog.warn(getLogTag(), "getEffectFileWithDirection: ignore, not exist: $newEffect")
            newEffect = "$effectDir/effect0.ofeffect"
        }
        RenderLog.info(getLogTag(), "getEffectFileWithDirection: isVertical=$isVertical, newEffect=$newEffect")
        // Keeps the index and display name of the original file.
        return EffectFile(newEffect, effectFile.index, effectFile.displayName)
    }

    @Suppress("SameParameterValue")
    final override fun onDrawDirectionChanged(l1: Int, i: Int) {
        RenderLog.info(getLogTag(), "onDrawDirectionChanged: ($l1 x $i), try recreate effect")
        effectFile?.let { createEffect(it, null) }
    }

}

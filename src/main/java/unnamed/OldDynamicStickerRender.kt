/*
 * Renders dynamic sticker effects by swapping the requested effect file for an
 * orientation-specific file in the same directory before passing it to
 * RenderEffectImpl.createEffect. A direction change recreates the current effect, so the file is
 * chosen again for the new rotation. When no replacement can be built, the callback receives null.
 */
package unnamed

import java.io.File

open class OldDynamicStickerRender(
    name: String,
    context: EffectContext
) : RenderEffectImpl(name, context) {

    class Options

    open override fun logTag(): String {
        return "OldYYDynamicStickerRenderImpl@" + instanceId + '[' + renderName + ']'
    }

    init {
        updateRenderName(name)
    }

    override fun createEffect(effectFile: EffectFile, netCallback: ResultCallback?) {
        getEffectFileWithDirection(effectFile)?.let {
            super.createEffect(it, netCallback)
        } ?: {
            RenderLog.error(logTag(), "createEffect: getEffectFileWithDirection is null")
            netCallback?.onResult(null)
        }.invoke()
    }

    /**
     * 新版动态贴纸的屏幕方向
     * 解压目录下以 effect{0|1}.ofeffect 区分竖屏（0）和横屏（1）
     * 对应方向的文件不存在时回退到 effect0.ofeffect
     */
    private fun getEffectFileWithDirection(effectFile: EffectFile): EffectFile? {
        val effectPath = effectFile.path
        if (effectPath.endsWith(".zip")) {
            RenderLog.error(logTag(), "getEffectFileWithDirection: ignore, not support zip")
            return null
        }
        val effectDir = File(effectPath).parent
        if (effectDir == null) {
            RenderLog.error(logTag(), "getEffectFileWithDirection: ignore, not found parent dir")
            return null
        }
        val rotation = DisplayInfo.getInstance().rotation.value()
        // Rotation values 0 and 2 select effect0 and any other value selects effect1. For example,
        // rotation 1 in directory /d gives /d/effect1.ofeffect, and falls back to
        // /d/effect0.ofeffect if that file is missing. The fallback file is not checked for
        // existence.
        val isVertical = rotation == 0 || rotation == 2
        var newEffect = "$effectDir/effect${if (isVertical) 0 else 1}.ofeffect"
        if (!FileChecks.exists(newEffect)) {
            RenderLog.warn(logTag(), "getEffectFileWithDirection: ignore, not exist: $newEffect")
            newEffect = "$effectDir/effect0.ofeffect"
        }
        RenderLog.info(logTag(), "getEffectFileWithDirection: isVertical=$isVertical, newEffect=$newEffect")
        // Keeps the tag and options of the original file.
        return EffectFile(newEffect, effectFile.tag, effectFile.options)
    }

    @Suppress("SameParameterValue")
    final override fun onDrawDirectionChanged(l1: Int, i: Int) {
        RenderLog.info(logTag(), "onDrawDirectionChanged: ($l1 x $i), try recreate effect")
        currentEffect?.let { createEffect(it, null) }
    }

}

/*
 * Runs one of several deferred jobs, chosen by taskType, on three untyped arguments that are cast
 * to the types that job needs. A wrong argument type throws ClassCastException when run. Code 1
 * loads or reuses a render effect and presets its parameters. Code 3 shows a tip popup beside an
 * anchor view. Code 4 dismisses a waiting dialog and then runs a callback. Other codes do nothing.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow

import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.EffectInfo

import com.yy.yycampro.login.main.WaitingDialog

/**
 * p1, p2 and p3 have no fixed meaning. Each branch of run decides their types.
 */
class DispatchTask2(
    val p1: Any?,
    val taskType: Int,
    val p2: Any?,
    val p3: Any?
) : Runnable {

    override fun run() {
        when(taskType) {
            1 -> {
                var newEffect: EffectInfo? = null
                val renderImpl = p1 as RenderEffectImpl
                val effectFile = p2 as EffectFile
                // Only the result handler is cast as nullable, so a null p3 is allowed here. A
                // null p1 or p2 throws.
                val effectResultHandler = p3 as EffectResultHandler?
                if (renderImpl.released) {
                    return
                }

                // 加载效果之前先销毁上一次加载的
                val lastEffect: EffectInfo? = renderImpl.effectInfo
                // The old effect is destroyed only when its id differs. An effect with the same id
                // is kept so the next step can reuse it.
                if (lastEffect != null && lastEffect.effectId != effectFile.effectId) {
                    Logs.e(
                        renderImpl.getLogTag(),
                        "createEffect: try destroy last effect: $lastEffect"
                    )
                    renderImpl.destroyEffect()
                    // 这里需要对效果进行销毁
                    renderImpl.effectInfo = null
                }

                // 正在加载相同的效果直接略过
                val hasLoadEffect = renderImpl.effectInfo
                // The kept effect is reused only if EffectUtil can still find its id. If it
                // cannot, a new one is created as if nothing were loaded.
                val existEffect = hasLoadEffect?.takeIf {
                    EffectUtil.getEffect(it.effectId) != null
                }
                if (existEffect != null) {
                    Logs.e(
                        "VideoEffectRenderImpl",
                        "createEffect: has load the same effect, but effect has bean release by other..."
                    )
                    newEffect = existEffect
                    Logs.c(
                        renderImpl.getLogTag(),
                        "createEffect: has load the same effect, ignore of create"
                    )
                } else {
                    // 加载新的效果
                    newEffect = renderImpl.engine.createEffect(effectFile)
                    // When creation fails, the handler gets null and no renderer state is set. A
                    // different previous effect has already been destroyed and cleared by now, so
                    // the renderer is left with no effect.
                    if (newEffect == null) {
                        Logs.a(
                            renderImpl.getLogTag(),
                            "createEffect: fail"
                        )
                        if (effectResultHandler != null) {
                            effectResultHandler!!.onResult(null)
                        }
                        return
                    }
                }

                // 设置参数值
                val mixedConfig = newEffect!!.mixedConfig
                val renderId = renderImpl.getRenderId()
                Logs.c(
                    renderImpl.getLogTag(),
                    "refreshRenderId: effect=" + newEffect!!.effectId + " -> renderId=" + renderId
                )
                // The renderer's current id is pushed down to the effect, to each filter and each
                // of its parameters, and to the mixed config. That way every object carries the
                // same id. For example, two filters with three parameters each means eight objects
                // get the id.
                newEffect!!.renderId = renderId
                for (filterInfo in newEffect!!.filterList) {
                    filterInfo.renderId = renderId
                    for (param in filterInfo.filterParams) {
                        param.renderId = renderId
                    }
                }
                if (mixedConfig != null) {
                    mixedConfig.renderId = renderId
                }
                Logs.c(renderImpl.getLogTag(), "createEffect: result=$newEffect")
                // The file and effect are stored before the callbacks are attached and before the
                // change is reported.
                renderImpl.effectFile = effectFile
                renderImpl.effectInfo = newEffect
                renderImpl.engine.setEffectCallback(newEffect!!, renderImpl.restoreTask)
                renderImpl.engine.setFrameListener(renderImpl)

                // 设置混合模板参数
                var mixedParam: Float?=null
                // The mixed preset wins only when a mixed config exists and the handler returns a
                // non-null value. Otherwise the handler's per-parameter presets are applied, if
                // there is a handler.
                if (mixedConfig!=null&&effectResultHandler!=null){
                    mixedParam=effectResultHandler.getMixedDefault(newEffect!!,mixedConfig)
                }
                if (mixedConfig != null && mixedParam != null) {
                    val value = mixedParam.toFloat()
                    Logs.c(
                        renderImpl.getLogTag(),
                        "presetParam: onPresetMixedParamValue-> $value"
                    )
                    renderImpl.setMixedParam(mixedConfig, value, null)
                } else if (effectResultHandler != null) {
                    effectResultHandler.getFilterList(newEffect!!).let { paramList ->
                        for (param in paramList as List<EffectInfo.ParamInfo>) {
                            Logs.c(
                                renderImpl.getLogTag(),
                                "presetParam: onPresetParamValue-> $param"
                            )
                            // Each preset is written both to the engine and, through
                            // updateFloatParam, to the effect's stored values, so the two stay the
                            // same.
                            renderImpl.engine.setFloatParam(
                                newEffect!!,
                                param.filterIndex,
                                param.name,
                                param.value
                            )
                            RenderEffectImpl.updateFloatParam(
                                newEffect!!,
                                param.filterIndex,
                                param.name,
                                param.value
                            )
                        }
                    }
                }
                // The draw listener is attached only when pendingFlag is false.
                if (!renderImpl.pendingFlag) {
                    renderImpl.engine.setDrawListener(newEffect!!, renderImpl.callbackHelper)
                }
                // The renderer is told of the new effect first. The caller's handler is called
                // last, after all setup is done.
                renderImpl.onEffectCreated(newEffect)
                if (effectResultHandler != null) {
                    effectResultHandler!!.onResult(newEffect)
                }
            }
            3->{
                val v=p1 as ViewWithFlag
                val contentView=p2 as LinearLayout
                val pop=p3 as PopupWindow
                val anchor = v.view
                // A detached anchor has no window to show the popup in, so the popup is skipped
                // and only a log line is written.
                if (!anchor.isAttachedToWindow) {
                    KLog.i("VoiceChangerTipPopup", "show skipped: anchor detached")
                    return
                }
                // Measuring with UNSPECIFIED gives the content's natural size before the popup is
                // shown, and popW and popH are taken from that.
                contentView.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
                )
                val popW = contentView.measuredWidth
                val popH = contentView.measuredHeight
                val gapDp = DisplayUtils.dpToPxInt(4)
                val anchorCenter = anchor.width / 2
                // 根据标志决定弹窗相对锚点的偏移
                val (xOff, yOff) = if (v.visible ) {
                    (anchorCenter - popW / 2) to (gapDp - anchor.paddingBottom)
                } else {
                    // The not-visible case puts the popup above the anchor. showAsDropDown starts
                    // below the anchor, so with an anchor height of 100, popH 50 and a gap of 12,
                    // yOff is -162, which puts the popup's bottom 12px above the anchor's top.
                    // Horizontally, the popup's right edge sits 20dp to the right of the anchor's
                    // centre. In the visible case, an anchor width of 200 and popW 120 give xOff
                    // 40, which centres the popup under the anchor.
                    val targetX = DisplayUtils.dpToPxInt(20) + (anchorCenter - popW)
                    val targetY = -(anchor.height + popH + gapDp)
                    targetX to targetY
                }
                // Any exception from showing the popup is logged and swallowed, so the task never
                // throws here.
                runCatching {
                    pop.showAsDropDown(
                        anchor,
                        xOff,
                        yOff,
                        Gravity.START
                    )
                }.onFailure {
                    KLog.w("VoiceChangerTipPopup", "show failed", it)
                }
            }
            4->{
                val dialog = p1 as WaitingDialog
                val host= p2 as Activity
                val runnable=p3 as ()->Unit
                KLog.i("WaitingDialog", "show postDelayed ${dialog.isShowing}, ${host.isDestroyed}")
                // The dialog is dismissed only when its activity is not destroyed and it is still
                // showing. The callback always runs, either way.
                if (!host.isDestroyed && dialog.isShowing) {
                    dialog.dismiss()
                }
                runnable()
            }
        }

    }

}

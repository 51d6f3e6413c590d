/*
 * Runs one of several deferred jobs, chosen by taskType, on three untyped arguments that are cast
 * to the types that job needs. A wrong argument type throws ClassCastException when run. Codes 0
 * and 2 forward to static helpers. Code 1 loads or reuses a render effect and presets its
 * parameters. Code 3 shows a tip popup beside an anchor view. Code 4 dismisses a waiting dialog
 * and then runs a callback. Code 5 opens a web pay dialog, and every other code opens a web pay
 * page.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.camera.core.impl.CameraCaptureCallback
import androidx.camera.core.impl.SessionConfig
import androidx.camera.video.VideoCapture
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.video.VideoRendererEventListener

import java.util.concurrent.atomic.AtomicBoolean

import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.revenue.api.pay.params.AppCustomExpand
import tv.athena.revenue.payui.controller.impl.webpay.WebPayResultJsonBean
import tv.athena.revenue.payui.model.WebDialogOptions
import tv.athena.revenue.payui.model.WebDialogParams
import tv.athena.revenue.payui.model.WebPageOptions
import tv.athena.revenue.payui.model.WebPageParams
import tv.athena.revenue.payui.view.IYYPayAmountView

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
            0 -> VideoCapture.e(p1 as AtomicBoolean, p2 as SessionConfig.Builder, p3 as CameraCaptureCallback)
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
                    newEffect = renderImpl.getEngine().createEffect(effectFile)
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
                renderImpl.getEngine().setEffectCallback(newEffect!!, renderImpl.restoreTask)
                renderImpl.getEngine().setFrameListener(renderImpl)

                // 设置混合模板参数
                var mixedParam: Float?=null
                // The mixed preset wins only when a mixed config exists and the handler returns a
                // non-null value. Otherwise the handler's per-parameter presets are applied, if
                // there is a handler.
                if (mixedConfig!=null&&effectResultHandler!=null){
                    mixedParam=effectResultHandler.onPresetMixedParamValue(newEffect!!,mixedConfig)
                }
                if (mixedConfig != null && mixedParam != null) {
                    val value = mixedParam.toFloat()
                    Logs.c(
                        renderImpl.getLogTag(),
                        "presetParam: onPresetMixedParamValue-> $value"
                    )
                    renderImpl.setMixedParam(mixedConfig, value, null)
                } else if (effectResultHandler != null) {
                    effectResultHandler.onPresetParamValue(newEffect!!)?.let { paramList ->
                        for (param in paramList) {
                            Logs.c(
                                renderImpl.getLogTag(),
                                "presetParam: onPresetParamValue-> $param"
                            )
                            // Each preset is written both to the engine and, through
                            // updateFloatParam, to the effect's stored values, so the two stay the
                            // same.
                            renderImpl.getEngine().setFloatParam(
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
                    renderImpl.getEngine().setDrawListener(newEffect!!, renderImpl.callbackHelper)
                }
                // The renderer is told of the new effect first. The caller's handler is called
                // last, after all setup is done.
                renderImpl.onEffectInfoChanged(newEffect)
                if (effectResultHandler != null) {
                    effectResultHandler!!.onResult(newEffect)
                }
            }
            2->VideoRendererEventListener.EventDispatcher.h(p1 as VideoRendererEventListener.EventDispatcher,p2 as Format, p3 as DecoderReuseEvaluation)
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
            5-> {
                val impl = p1 as WebPayApiImpl
                val activity = p2 as Activity
                val params =p3 as WebDialogParams
                val handler = impl.handler
                val gson = JsonUtils3.GSON
                val webDialogOptions = JsonUtils3.parseObject(WebDialogOptions::class.java, params.paramJson)
                webDialogOptions?.parseSdkParam()
                // A web context from sdkParam is used if one exists. Every other case, including a
                // failed parse, creates a fresh one. It is worked out before validation so the log
                // line always has a context.
                val webPayContext = webDialogOptions?.sdkParam?.webContext
                    ?: webDialogOptions?.sdkParam?.let { WebPayContextFactory.create() }
                    ?: webDialogOptions?.let { WebPayContextFactory.create() }
                    ?: WebPayContextFactory.create()
                Logger4.e("WebPayApiImpl", "startWebDialog: reqCtx=$webPayContext, params=$params, webDialogOptions=$webDialogOptions")
                // The request is rejected when parsing fails, the URL is an empty string or
                // sdkParam is missing. A null URL passes this check, because null?.isEmpty() ==
                // true is false. A rejected request is reported with an empty failure result and a
                // parse-error message.
                if (webDialogOptions == null
                    || webDialogOptions.url?.isEmpty() == true
                    || webDialogOptions.sdkParam == null
                ) {
                    Logger4.c("WebPayApiImpl", "startWebDialog: ignore, invalid params: $params")
                    val result = WebPayResultJsonBean("", 0, 0, "参数解析异常")
                    WebPayNotifier.notifyResult(tag = "WebPayApiImpl", data = result)
                    return
                }

                // If either size is zero or less, both are reset. For example, width 0.8 with
                // height 0 becomes width 1.0 and height 0.5352, and the 0.8 is lost.
                if (webDialogOptions.sdkParam!!.width <= 0
                    || webDialogOptions.sdkParam!!.height <= 0
                ) {
                    webDialogOptions.sdkParam!!.width = 1.0
                    webDialogOptions.sdkParam!!.height = 0.5352
                    Logger4.e("WebPayApiImpl", "startWebDialog: miss width/height, setDefault[1, 0.6]")
                }

                // The caller's listener is wrapped so its events carry this request's web context
                // and are handled through the impl's handler.
                val dialogViewParams = WebDialogViewParams().also {
                    it.customExpand = AppCustomExpand()
                    it.viewEventListener = PayViewEventDelegate(
                        webPayContext = webPayContext,
                        handler = handler,
                        delegate = params.viewEventListener
                    )
                }

                val controller = impl.payUIKit.getOrCreatePayController()
                controller.showWebDialog(activity, webDialogOptions, dialogViewParams, webDialogOptions.bzExtend, webPayContext)
            }else->{
                // Any code not matched above, not only 6, is treated as a web page request. A
                // mismatched p3 then fails the WebPageParams cast.
                val impl = p1 as WebPayApiImpl
                val activity = p2 as Activity
                val params =p3 as WebPageParams
                val handler = impl.handler
                val gson = JsonUtils3.GSON
                val webPageOptions = JsonUtils3.parseObject(WebPageOptions::class.java, params.paramJson)
                webPageOptions?.parseSdkParam()
                val webPayContext = webPageOptions?.sdkParam?.webContext
                    ?: webPageOptions?.sdkParam?.let { WebPayContextFactory.create() }
                    ?: webPageOptions?.let { WebPayContextFactory.create() }
                    ?: WebPayContextFactory.create()
                // The page path uses this prefixed string as its context for logging, for the
                // event delegate and for showWebPage. The dialog path passes the context object
                // instead.
                val reqCtx = "fixSystem-$webPayContext"
                Logger4.e("WebPayApiImpl", "startWebActivity: reqCtx=$reqCtx, params=$params")
                // The validation matches the dialog path, but the page path sets no default sizes.
                if (webPageOptions == null
                    || webPageOptions.url?.isEmpty() == true
                    || webPageOptions.sdkParam == null
                ) {
                    Logger4.c("WebPayApiImpl", "startWebActivity: ignore, invalid params: $params")
                    val result = WebPayResultJsonBean("", 0, 0, "参数解析异常")
                    WebPayNotifier.notifyResult(tag = "WebPayApiImpl", data = result)
                    return
                }

                val viewParams = IYYPayAmountView.ViewParams().also {
                    it.viewEventListener = PayViewEventDelegate(
                        webPayContext = reqCtx,
                        handler = handler,
                        delegate = params.viewEventListener
                    )
                }

                val controller = impl.payUIKit.getOrCreatePayController()
                controller.showWebPage(activity, webPageOptions, viewParams, webPageOptions.bzExtend, reqCtx)
            }



        }

    }

}

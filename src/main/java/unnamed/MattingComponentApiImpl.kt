/*
 * Exposes the matting view model to callers, forwarding events, render pausing, background state,
 * reset, the colour-picking layout and panel display to MattingComponentViewModel. Pausing has two
 * routes. holdOnRender passes straight through, while handleCurMattingWithCoverEffect records its
 * own pause in mattingPaused.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager

import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.api.IMattingComponentApi
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.component.matting.render.MattingBgEffectRender
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository

class MattingComponentApiImpl (private val viewModel: MattingComponentViewModel) : IMattingComponentApi, IInnerMattingComponentApi {

    override fun dispatchEvent(event: Event): Boolean {
        BeautyLog.logInfo("MattingComponentViewModel", "[dispatchEvent] event:"+event)
        // The handler is looked up by event.cmd. The result is true only when a handler exists and
        // returns true, so an unknown command yields false.
        return (viewModel.injectEventHandlers[event.cmd] as ((Event) -> Boolean)?)?.invoke(event) == true
    }

    class MattingComponentApiMarker

    override fun holdOnRender(holdOn: Boolean) {
        LogUtil.logWithFlag("[holdOnRender] holdOn:", "MattingComponentApiImpl", holdOn)
        viewModel.holdOnRender(holdOn)
    }

    override fun handleCurMattingWithCoverEffect(holdOn: Boolean) {
        LogUtil.logWithFlag("[handleCurMattingWithCoverEffect] holdOn:", "MattingComponentApiImpl", holdOn)
        BeautyLog.logInfo("MattingComponentViewModel",
            "[handleCurMattingWithCoverEffect] holdOn=$holdOn mHoldOnByCoverEffect=${viewModel.mattingPaused}")
        // A true call always pauses and sets mattingPaused. A false call resumes only while that
        // flag is set, so it cannot resume rendering that was paused through holdOnRender alone.
        when (holdOn) {
            true -> {
                viewModel.holdOnRender(true)
                viewModel.mattingPaused = true
            }
            false -> {
                if (!viewModel.mattingPaused) {
                    return
                }

                viewModel.holdOnRender(false)
                viewModel.mattingPaused = false
            }
        }
    }

    override fun isCurMattingBgResWorking(): Boolean {
        // Null when there is no repository or no current background resource, and either case
        // counts as not working.
        val mattingBgRes = (viewModel.mattingRepositoryFlow.value as MattingEffectRepository?)?.curMattingBgRes?.value
        BeautyLog.logInfo("MattingComponentApiImpl", "[isCurMattingBgResWorking] mattingBgRes:$mattingBgRes")
        return mattingBgRes != null;
    }

    override fun reset() {
        val bgEffectRenderFlow = viewModel.bgEffectRenderFlow
        BeautyLog.logInfo("MattingComponentViewModel", "[reset]")
        (viewModel.mattingRepositoryFlow.value as MattingEffectRepository?)?.let {
            BeautyLog.logInfo("MattingEffectRepository", "[reset]")
            // Once this null is taken up as the current resource, isCurMattingBgResWorking reports
            // false.
            it.curMattingBgRes.tryEmit(null)
        }

        (bgEffectRenderFlow.value as MattingBgEffectRender?)?.destroyEffect()
        bgEffectRenderFlow.tryEmit(null)


        (viewModel.segmentEffectRender)?.destroyEffect()
        (viewModel.threeDimenBgEffectRender)?.destroyEffect()
    }

    override fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        BeautyLog.logInfo("MattingComponentApiImpl", "setTakeColorLayout layout:$layout fragmentManager:$fragmentManager")
        BeautyLog.logInfo("MattingComponentViewModel", "[setTakeColorLayout] layout=$layout fragmentManager:$fragmentManager")
        // Without a take-colour dialog manager, the layout and fragment manager are dropped and
        // only an error is logged.
        viewModel.takeColorDialogManager?.let {
            BeautyLog.logInfo("GreenMattingSettingDialogManager", "setTakeColorViewParams: layout=$layout, fragmentManager=$fragmentManager")
            it.mTakeColorContainer = layout
            it.mTakeColorFragmentManager = fragmentManager
        } ?: run {
            BeautyLog.logError("MattingComponentViewModel", "[setTakeColorLayout] error manager null")
        }
    }

    override fun showPanel(params: PanelShowParams): Boolean {
        BeautyLog.logInfo("MattingComponentApiImpl", "showPanel")
        viewModel.showPanel(params, null)
        // Returns true whatever the view model does with the request.
        return true
    }
}

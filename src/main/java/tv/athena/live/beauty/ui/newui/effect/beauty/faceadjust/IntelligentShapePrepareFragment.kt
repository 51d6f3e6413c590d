/*
 * Shows a full-screen choice dialog before intelligent shaping. Choosing beauty or shape hands
 * the choice to the repository (the shape effect stays without a measurement) and dismisses the
 * dialog; close and confirm set the repository's isEnableAiShape and skipExit and hand
 * on to the repository, whose requests hide the dialog (close) or open the calculation screen in its
 * place (confirm). onDismiss restores the screen orientation unless skipExit is set. Outside Natural
 * beauty mode the dialog also calls ensureUseAiShape with enableAi once the fragment is created.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.R
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper
import unnamed.IntelligentRepository
import unnamed.PanelHideEventUtils
import unnamed.BeautyResourceAdapter

/**
 * 智能美容申请使用
 */
public class IntelligentShapePrepareFragment : BaseDialogFragment {

    val dependencies: BeautyManager?

    val beautyComponent: BeautyComponentViewModel?

    val serverEffect: ServerEffect?

    val enableAi: Boolean

    /**
     * Set by the close and confirm buttons so that onDismiss skips restoring the screen
     * orientation; choosing beauty or shape leaves it false.
     */
    var skipExit = false

    val viewCache = mutableMapOf<Int, View>()

    override fun clearMap() {
        viewCache.clear()
    }

    /**
     * Looks up views by id and caches them; a miss returns null and is not cached.
     */
    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View?>(id)?.also {
            viewCache[id] = it
        }
    }

    val resourceAdapter: BeautyResourceAdapter?

    constructor(
        dependencies: BeautyManager? = null,
        beautyComponent: BeautyComponentViewModel? = null,
        serverEffect: ServerEffect? = null,
        enableAi: Boolean = false
    ) : super() {
        this.dependencies = dependencies
        this.beautyComponent = beautyComponent
        this.serverEffect = serverEffect
        this.enableAi = enableAi
        this.resourceAdapter = dependencies?.store?.resourceAdapter

    }

    /**
     * No-argument constructor for re-creation; with every dependency null, shapeData is null, so
     * the beauty and shape buttons only dismiss and the other buttons do nothing.
     */
    constructor() : this(null, null, null, false)

    /**
     * Re-read on each access, so it follows the current value of intelligentEffectState; it is
     * null when any link in the chain is null.
     */
    val shapeData: IntelligentRepository? get() = beautyComponent?.intelligentEffectState?.value?.orientationState

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            this.setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = window?.attributes
            lp?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            lp?.dimAmount = 0.6f
            lp?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = lp
            // Same window setup as the calculate dialog: full-screen, dimmed, with a transparent
            // status bar and drawing into short-edge cutouts.
            window!!.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility = decorView.systemUiVisibility.or(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE.or(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    )
                )
                statusBarColor = Color.TRANSPARENT
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Unlike the calculate dialog, this one applies the animation style before inflating the
        // layout.
        FragmentHelper.applyAnimationStyle(this, dependencies?.config?.bottomDialogAnimationStyle) {
        }
        return inflater.inflate(R.layout.byl_dialog_intelligent_shape_prepare, container, false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearMap()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Close and confirm have already handed control to the repository, so the orientation is
        // left as it is.
        if (skipExit){
            return
        }
        //恢复屏幕方向
        beautyComponent?.intelligentEffectState?.value?.restoreLastScreenOrientation(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapePrepareFragment] [initData] serverEffect = $serverEffect")
        PanelHideEventUtils.observePanelHide(dependencies?.store, this)


        resourceAdapter?.apply {
            (getCachedView(R.id.txt_shape)as TextView).setTextColor(this.primaryTextColor())
            (getCachedView(R.id.txt_beauty)as TextView).setTextColor(this.primaryTextColor())
            (getCachedView(R.id.byl_btn_prepare_ok)as Button).setTextColor(this.highlightTextColor())
        }

        (getCachedView(R.id.layout_beauty) as FrameLayout).setOnClickListener {
            // Both choices pass the current beauty mode, server effect and effect data provider to the
            // repository. They then dismiss with skipExit still false, so the orientation is
            // restored.
            shapeData?.stayAndBeauty(dependencies?.config?.beautyMode, serverEffect, dependencies?.provider)
            dismissAllowingStateLoss()
        }
        (getCachedView(R.id.layout_shape) as FrameLayout).setOnClickListener {
            shapeData?.stayAndShape(dependencies?.config?.beautyMode, serverEffect, dependencies?.provider)
            dismissAllowingStateLoss()
        }
        (getCachedView(R.id.img_prepare_close) as ImageView).setOnClickListener {
            // Closing records that AI shaping is off and asks the repository to hide the dialog
            // instead of dismissing it directly.
            shapeData?.isEnableAiShape = false
            skipExit = true
            shapeData?.hidePrepareDialog(dependencies?.config?.beautyMode)
        }
        (getCachedView(R.id.byl_btn_prepare_ok) as Button).setOnClickListener {
            // Confirming records that AI shaping is on and lets the repository carry on with the
            // current beauty mode: it asks for the calculation screen.
            shapeData?.isEnableAiShape = true
            skipExit = true
            shapeData?.shapePrepareOK(dependencies?.config?.beautyMode)
        }
        // The repository's request to hide this dialog dismisses it.
        shapeData?.prepareHideRequest?.let { request ->
            FragmentScopeHelper.scopeOf(this).launchWhenStarted {
                request.collect { dismissAllowingStateLoss() }
            }
        }
        // The repository's request for the calculation screen opens it in this dialog's place.
        shapeData?.calculateRequest?.let { request ->
            FragmentScopeHelper.scopeOf(this).launchWhenStarted {
                request.collect {
                    IntelligentShapeCalculateFragment(dependencies, beautyComponent, false)
                        .show(parentFragmentManager, "IntelligentShapeCalculateFragment")
                    dismissAllowingStateLoss()
                }
            }
        }
        // A null beautyMode also differs from Natural, so the check runs then too; it runs in a
        // coroutine started once the fragment is at least created.
        if (dependencies?.config?.beautyMode != BeautyMode.Natural) {// 该模式下跳过AI美型确认
            FragmentScopeHelper.scopeOf(this).launchWhenCreated {
                shapeData?.ensureUseAiShape(enableAi)
            }
        }
    }

    companion object {}
}

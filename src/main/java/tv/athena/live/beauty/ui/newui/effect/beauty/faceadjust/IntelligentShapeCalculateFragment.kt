/*
 * Runs a full-screen dialog for an intelligent face-shape calculation. It creates an
 * IntelligentShapeViewModel only when both dependencies and beautyComponent are given; otherwise a
 * lazy that yields null makes every viewModel call a no-op. onCreate clears the part-light face
 * effect and edit item. onViewCreated shows the calculating layout, wires the buttons to the view
 * model, collects the correction-tip and progress flows while resumed, and starts the calculation
 * and the countdown. onDismiss undoes all of this and restores the screen orientation, and every
 * view lookup goes through a per-view cache that onDestroyView empties.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.R
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.business.effect.viewmodel.intelligent.IntelligentShapeViewModel
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper
import unnamed.NullLazy
import unnamed.PanelHideEventUtils
import unnamed.BeautyResourceAdapter
import tv.athena.live.beauty.ui.newui.utils.createNullableViewModel
import tv.athena.live.beauty.ui.newui.utils.hide

/**
 * 开始智能美型
 */
public class IntelligentShapeCalculateFragment : BaseDialogFragment {

    /**
     * Maps view ids to views found in the current view hierarchy; it must be emptied when the view
     * is destroyed, or views from the old hierarchy would be handed back.
     */
    val viewCache = mutableMapOf<Int, View>()

    val viewModelLazy: Lazy<IntelligentShapeViewModel?>

    override fun clearMap() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for id, or else looks it up in the fragment's view and caches it; a
     * miss (no view yet, or an id not in the layout) returns null and caches nothing.
     */
    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View?>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Reading this resolves the lazy; when dependencies were missing it is always null, so every
     * viewModel?. call in this class is skipped.
     */
    val viewModel: IntelligentShapeViewModel? get() = viewModelLazy.value

    val dependencies: BeautyManager?

    val beautyComponent: BeautyComponentViewModel?

    val isFromSettings: Boolean

    val resourceAdapter: BeautyResourceAdapter?

    constructor(dependencies: BeautyManager? = null,
                beautyComponent: BeautyComponentViewModel? = null,
                isFromSettings: Boolean = false) : super() {
        this.dependencies = dependencies
        this.beautyComponent = beautyComponent
        this.isFromSettings = isFromSettings
        // 依赖不全时不创建ViewModel
        val ownerProducer = { this }
        // Both must be non-null; the view model is then scoped to this fragment's own
        // ViewModelStore and built with the two of them.
        this.viewModelLazy = if (dependencies != null && beautyComponent != null) {
            createNullableViewModel<IntelligentShapeViewModel>(dependencies, beautyComponent, ownerProducer = ownerProducer)
        } else {
            // Without both dependencies the problem is logged and a lazy that yields null is used
            // in place of the view model.
            BeautyLog.logError(
                "CommonExt",
                "[createNullableViewModel] fragment:${IntelligentShapeCalculateFragment::class.java.canonicalName} null viewModel"
            )
            @Suppress("UNCHECKED_CAST")
            NullLazy() as Lazy<IntelligentShapeViewModel?>
        }
        // Null when dependencies or its store is null, in which case the colour setup in
        // onViewCreated is skipped.
        this.resourceAdapter = dependencies?.store?.resourceAdapter
    }

    /**
     * Fragments need a no-argument constructor for re-creation; this one passes no dependencies,
     * so viewModel stays null.
     */
    constructor() : this(null, null, false)

    fun getIntensityText(): String {
        // Falls back to 2 when viewModel, its repository or the flow value is null; a flow value
        // of 1, for example, gives "1".
        return (viewModel?.getRepository()?.sexFlow?.value ?: 2).toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The part-light face effect and edit item are cleared before calculating; onDismiss later
        // restores them from the face-effect and edit-item repositories.
        viewModel?.let { vm ->
            BeautyLog.logInfo("IntelligentShapeViewModel", "[init]")
            val component = vm.beautyComponent
            component.partLightEffectState.value?.updateFaceEffect(null)
            component.partLightEffectState.value?.updateEditEffectItem(null)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Builds a full-screen, transparent, dimmed window that also extends into short-edge
            // display cutouts.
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
            lp?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // Writing the attributes back makes the size, dim amount and cutout mode set on lp
            // take effect.
            window?.attributes = lp
            // Clearing translucent status and drawing system bar backgrounds lets the transparent
            // status bar colour apply, while the layout flags let content extend behind the status
            // bar.
            window!!.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility = decorView.systemUiVisibility.or(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                )
                statusBarColor = Color.TRANSPARENT
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.byl_dialog_intelligent_shape_calculate, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached views so that the next view hierarchy is looked up afresh.
        clearMap()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeCalculateFragment] [onDismiss]")
        // Tears down the calculation in this order: release the renderer, clear the shape params
        // and result flows, cancel both timers, clear the progress flow, then turn the calculating
        // flag off.
        viewModel?.let { vm ->
            vm.effectRender?.release()
            vm.getRepository()?.setShapeParams(null)
            vm.correctionTipsFlow.tryEmit(null)
            vm.shapeResultFlow.tryEmit(null)
            vm.getRepository()?.setShapeResult(null)
            vm.calculateTimer?.cancel()
            vm.timeoutTimer?.cancel()
            vm.calculateEffectFlow.tryEmit(null)
            vm.setCalculating(false)
            BeautyLog.logInfo(
                "IntelligentShape",
                "[IntelligentShapeViewModel] [resetCameraService] hasSwitchCamera = ${vm.hasSwitchCamera}"
            )
            // A camera switched during calculation is switched back once, and the flag is reset so
            // that a later dismiss will not switch it again.
            if (vm.hasSwitchCamera) {
                vm.cameraApi?.switchCamera()
                vm.hasSwitchCamera = false
            }
            BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeViewModel] [destroyCalculateEffect]")
        }
        viewModel?.setIntelligentShapeStatus(false)
        // Resets the progress and makeup flags that onViewCreated set to true.
        dependencies?.store?.beautyProgressFlow?.tryEmit(false)
        dependencies?.store?.makeupStateFlow?.tryEmit(false)
        viewModel?.let { vm ->
            val component = vm.beautyComponent
            BeautyLog.logInfo("IntelligentShapeViewModel", "[exit]")
            // Puts back the current face effect and edit item from their own repositories, undoing
            // the nulls set in onCreate.
            component.partLightEffectState.value?.updateFaceEffect(
                component.faceEffectState.value?.curFaceEffect?.value
            )
            component.partLightEffectState.value?.updateEditEffectItem(
                component.editItemState.value?.editParamInput?.value
            )
        }

        //恢复屏幕方向
        beautyComponent?.intelligentEffectState?.value?.restoreLastScreenOrientation(activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FragmentHelper.applyAnimationStyle(this, dependencies?.config?.bottomDialogAnimationStyle) {
        }
        // Replaces the transparent background set in onCreateDialog with the same tint that
        // showCalculatingView applies.
        getDialog()?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#66000000")))
        super.onViewCreated(view, savedInstanceState)
        PanelHideEventUtils.observePanelHide(dependencies?.store, this)

        // Marks beauty progress and makeup state as active; onDismiss sets both back to false.
        dependencies?.store?.beautyProgressFlow?.tryEmit(true)
        dependencies?.store?.makeupStateFlow?.tryEmit(true)

        showCalculatingView()

        (getCachedView(R.id.txt_intelligent_shape_tips) as TextView).apply {
            setText(getString(R.string.byl_beauty_loading_tips))
        }
        (getCachedView(R.id.img_close) as ImageView).setOnClickListener {
            // Closing only asks the view model to stop; the dialog itself is not dismissed here.
            viewModel?.stopCalculateEffect()
        }

        //显示原始对比图
        (getCachedView(R.id.img_before_after) as ImageView).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    viewModel?.showOriginImage()
                }
                MotionEvent.ACTION_UP -> {
                    viewModel?.showFaceEffectImage()
                }
                MotionEvent.ACTION_CANCEL -> {
                    viewModel?.showFaceEffectImage()
                }
            }
            true
        }

        //衣服试穿
        (getCachedView(R.id.img_clothes_try) as ImageView).setOnClickListener {
            viewModel?.tryOnCloth()
        }

        // A local toggle captured by the listener: it starts false, so the first tap passes true
        // to setNeckLineVisible and the second passes false.
        var isTryCloth = false
        //脖子线
        (getCachedView(R.id.img_neck_visibility) as ImageView).setOnClickListener {
            isTryCloth = !isTryCloth
            viewModel?.setNeckLineVisible(isTryCloth)
        }
        resourceAdapter?.apply {
            (getCachedView(R.id.byl_txt_intelligent_shape_title) as TextView).setTextColor(this.primaryTextColor())
            (getCachedView(R.id.byl_btn_save) as Button).setTextColor(this.highlightTextColor())
            (getCachedView(R.id.byl_btn_exit) as Button).setTextColor(this.primaryTextColor())
        }
        (getCachedView(R.id.byl_btn_exit) as Button).setOnClickListener {
            // Exit and save each notify the view model and then dismiss, which runs the teardown
            // in onDismiss; allowing state loss lets the dismiss go ahead even after the state has
            // been saved.
            viewModel?.userExitWithoutSave()
            dismissAllowingStateLoss()
        }
        (getCachedView(R.id.byl_btn_save) as Button).setOnClickListener {
            viewModel?.userExitAndSaveIntelligentShape()
            dismissAllowingStateLoss()
        }
        (getCachedView(R.id.tv_recovery_default) as TextView).setOnClickListener {
            viewModel?.recoveryDefault()
        }

        /**
         * 关键点校正提示
         */
        viewModel?.correctionTipsFlow?.let { tipsFlow ->
            FragmentScopeHelper.scopeOf(this).launchWhenResumed {
                tipsFlow.collect { tips ->
                    if (tips != null) {
                        (getCachedView(R.id.byl_txt_intelligent_shape_failure_tips) as TextView).text =
                            tips.toString()
                    }
                }
            }
        }

        /**
         * 进度状态监听
         */
        viewModel?.calculateEffectFlow?.let { calculateFlow ->
            FragmentScopeHelper.scopeOf(this).launchWhenResumed {
                // A null result brings back the calculating layout; a result swaps the calculating
                // text for the result controls (compare, neck line, save, exit, restore).
                calculateFlow.collect { result ->
                    if (result == null) {
                        showCalculatingView()
                    } else {
                        (getCachedView(R.id.img_intelligent_shape_tips) as ImageView).visibility = View.GONE
                        (getCachedView(R.id.txt_intelligent_shape_tips) as TextView).visibility = View.GONE
                        (getCachedView(R.id.txt_intelligent_shape_calculating) as TextView).visibility = View.GONE
                        (getCachedView(R.id.img_before_after) as ImageView).visibility = View.VISIBLE
                        (getCachedView(R.id.img_neck_visibility) as ImageView).visibility = View.VISIBLE
                        (getCachedView(R.id.byl_txt_intelligent_shape_title) as TextView).visibility = View.VISIBLE
                        (getCachedView(R.id.byl_btn_save) as Button).visibility = View.VISIBLE
                        (getCachedView(R.id.byl_btn_exit) as Button).visibility = View.VISIBLE
                        (getCachedView(R.id.tv_recovery_default) as TextView).visibility = View.VISIBLE
                    }
                }
            }
        }

        // onDismiss sets this status back to false.
        viewModel?.setIntelligentShapeStatus(true)
        //开启计算
        FragmentScopeHelper.scopeOf(this).launchWhenResumed {
            viewModel?.startCalculateEffect(activity)
        }
        FragmentScopeHelper.scopeOf(this).launchWhenResumed {
            viewModel?.startCountDown()
        }
    }

    /**
     * Puts the layout into its calculating state, with close, tips and the calculating text shown
     * and the result controls hidden. It is called at view creation and whenever
     * calculateEffectFlow emits null.
     */
    fun showCalculatingView() {
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeCalculateFragment] [showCalculatingView]")
        (getCachedView(R.id.img_close) as ImageView).visibility = View.VISIBLE
        (getCachedView(R.id.img_before_after) as ImageView).hide()
        (getCachedView(R.id.img_intelligent_shape_tips) as ImageView).apply {
            visibility = View.VISIBLE
            setBackgroundResource(R.drawable.beauty_img_watting)
        }
        (getCachedView(R.id.txt_intelligent_shape_tips) as TextView).visibility =
            View.VISIBLE
        (getCachedView(R.id.byl_txt_intelligent_shape_failure_tips) as TextView).visibility =
            View.GONE
        (getCachedView(R.id.txt_intelligent_shape_calculating) as TextView).visibility =
            View.VISIBLE
        (getCachedView(R.id.img_neck_visibility) as ImageView).visibility = View.GONE
        (getCachedView(R.id.byl_txt_intelligent_shape_title) as TextView).visibility =
            View.GONE
        (getCachedView(R.id.byl_btn_save) as Button).visibility = View.GONE
        (getCachedView(R.id.byl_btn_exit) as Button).hide()
        (getCachedView(R.id.tv_sex_level) as TextView).visibility = View.GONE
        (getCachedView(R.id.tv_recovery_default) as TextView).visibility = View.GONE
        setDialogColor(Color.parseColor("#66000000"))
    }

    /**
     * 设置弹窗的背景色
     */
    fun setDialogColor(color: Int) {
        // Does nothing when the dialog or its window is null, but still logs.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(color))
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeCalculateFragment] [setDialogColorDrawable]")
    }

    companion object {}
}

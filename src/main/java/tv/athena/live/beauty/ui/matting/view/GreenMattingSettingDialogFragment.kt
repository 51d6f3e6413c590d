/*
 * Hosts the green-matting settings panel as a bottom dialog: a horizontal list of matting items
 * driven by GreenMattingSettingViewModel, plus reset and complete buttons. Opening the view emits
 * true on the store's statusFlow. Dismissal emits null after the complete button and false
 * otherwise, then clears the background color flow and forces a user-config update on the
 * component. The take-color flag comes from the constructor or the fragment arguments, and it
 * decides whether the view model builds its second-level items.
 */
package tv.athena.live.beauty.ui.matting.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.matting.view.list.MattingItemAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.GreenMattingSettingViewModel
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DialogUtils
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper
import unnamed.NullViewModelLazy
import unnamed.PanelShowParams
import unnamed.findLiveRepository

class GreenMattingSettingDialogFragment @JvmOverloads constructor(
    internal val dialogHost: PanelShowParams? = null,
    private val mattingParams: BeautyManager? = null,
    internal val mattingComponent: MattingComponentViewModel? = null,
    private var isOpenTakeColor: Boolean = false
) : BaseDialogFragment() {

    /**
     * Built only when both mattingParams and mattingComponent are present, through a factory that
     * passes them into the view model; otherwise a warning is logged, NullLazy is the delegate,
     * and every use goes through ?. calls.
     */
    private val viewModel: GreenMattingSettingViewModel? by if (mattingParams != null && mattingComponent != null) {
        createViewModelLazy(GreenMattingSettingViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        GreenMattingSettingViewModel(mattingParams!!, mattingComponent!!) as T
            }
        })
    } else {
        BeautyLog.logWarn(
                "CommonExt",
                "[createNullableViewModel] fragment:${GreenMattingSettingDialogFragment::class.java.canonicalName} null viewModel"
        )
        NullViewModelLazy()
    }

    private lateinit var listAdapter: MattingItemAdapter

    // 用户是否点击了确认按钮确认
    internal var confirmed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value stored in the arguments overrides the constructor's flag; when the key is
        // absent, the current flag is kept as the default.
        arguments?.run {
            isOpenTakeColor = getBoolean(ARG_IS_OPEN_TAKE_COLOR, isOpenTakeColor)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        BeautyLog.logInfo("green==GreenMattingSettingDialogFragment", "onCreateView:")
        // Reset on every view creation so the panel starts unconfirmed, and statusFlow is marked
        // true while the panel is open.
        confirmed = false
        mattingParams?.store?.statusFlow?.tryEmit(true)
        return inflater.inflate(R.layout.fragment_green_matting_setting_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        BeautyLog.logInfo("green==GreenMattingSettingDialogFragment", "onDismiss")

        // Only the complete button sets confirmed, so any other dismissal, including one after a
        // reset, reports false instead of null.
        if (confirmed) {
            mattingParams?.store?.statusFlow?.tryEmit(null)
        } else {
            mattingParams?.store?.statusFlow?.tryEmit(false)
        }
        mattingComponent?.greenMattingRepoFlowAlias?.value?.bgColorFlow?.tryEmit(null)
        mattingComponent?.forceUpdateComponentUserConfig()
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        FragmentHelper.setDialogAnimation(
            this,
            mattingParams?.config?.bottomDialogAnimationStyle,
            {}
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo("green==GreenMattingSettingDialogFragment", "onViewCreated: isOpenTakeColor=$isOpenTakeColor")

        listAdapter = MattingItemAdapter(
                FragmentScopeHelper.scopeOf(this),
                mattingParams,
                mattingComponent
        )

        // Styling depends on the store's resource adapter, and the mask color also varies with
        // whether a live repository can be found for these params.
        mattingParams?.store?.getResourceAdapter()?.let { resource ->
            val hasLiveRepository = mattingParams?.findLiveRepository() != null
            val color = DialogUtils.getMaskColor(resource, hasLiveRepository)
            view.findViewById<ConstraintLayout>(R.id.cl_sub_title_left).run {
                DialogUtils.setRoundedBackground(this, color, resource.getCornerRadius())
            }

            view.findViewById<EffectSeekBar>(R.id.seek_bar)?.setProgressColor(resource.getProgressColor())
            view.findViewById<EffectSeekBar>(R.id.seek_bar)?.setProgressColor(resource.getProgressColor())
        }

        // Reset clears all items, withdraws any earlier confirmation and closes the take-color
        // view.
        view.findViewById<LinearLayout>(R.id.ll_btn_reset).setOnClickListener {
            viewModel?.resetGreenMattingSetting()
            confirmed = false
            // 如果确认重置的话 要把 取色器给关掉了
            mattingComponent?.takeColorDialogManager?.hideTakeColorView()
        }
        // The choice is marked confirmed before dismiss because onDismiss reads the flag.
        view.findViewById<FrameLayout>(R.id.ibtn_complete).setOnClickListener {
            confirmed = true
            dismiss()
        }
        // 初始化 二级菜单
        viewModel?.initViewModelCallback = {
            viewModel?.itemsFlow?.value?.let { listAdapter.items = ArrayList(it) }
            listAdapter.notifyDataSetChanged()
        }
        viewModel?.useSecondItems = isOpenTakeColor
        viewModel?.initSecondItems()
        view.findViewById<RecyclerView>(R.id.topic_list).run {
            layoutManager = LinearLayoutManager(this@GreenMattingSettingDialogFragment.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = listAdapter
        }
        // 通知secondAdapter需要更新内容: each published list (first or second) replaces the rows.
        viewModel?.itemsFlow?.let { flow ->
            FragmentScopeHelper.scopeOf(this).launchWhenResumed {
                flow.collect {
                    listAdapter.items = ArrayList(it)
                    listAdapter.notifyDataSetChanged()
                }
            }
        }
        // The selected colour row follows the repository's colour option.
        mattingComponent?.greenMattingRepoFlowAlias?.value?.colorOptTypeFlow?.let { flow ->
            FragmentScopeHelper.scopeOf(this).launchWhenResumed {
                flow.collect { listAdapter.notifyDataSetChanged() }
            }
        }

        var isCurrentMatchParent = false
        FragmentScopeHelper.scopeOf(this).launchWhenResumed {
            isCurrentMatchParent = commonSingleService().isSmallScreen()
            BeautyLog.logInfo("green==GreenMattingSettingDialogFragment", "updateSeekBar: startUpdate: isCurrentMatchParent=$isCurrentMatchParent")
        }
    }

    companion object {

        /**
         * Bundle key read in onCreate to override isOpenTakeColor.
         */
        private const val ARG_IS_OPEN_TAKE_COLOR = "arg_is_open_take_color"
    }
}

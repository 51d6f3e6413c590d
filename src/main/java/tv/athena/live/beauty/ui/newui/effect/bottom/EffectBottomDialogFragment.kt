/*
 * Hosts the beauty panel's bottom tab bar as a dialog and wires it to the owner taken from
 * bottomParams, which supplies config, store and resource adapter. onCreateView and onStart choose
 * the layout and animation by orientation. onViewCreated marks the dialog as shown on the view
 * model and styles the background. When effectItems is given, it also builds the tab RecyclerView,
 * sets red points, routes clicks to the UI event controller, may schedule the body-effect tip, and
 * applies the beauty config. onDismiss reverses the shown flag and invokes the dismiss callback,
 * so each shown state is paired with a dismiss.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import tv.athena.live.beauty.R
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.beauty.BeautyComponent
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import unnamed.getMaskColor
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.DialogUtils
import unnamed.EffectBottomItem
import unnamed.EffectBottomItemViewModel
import unnamed.EffectMenuClickListener
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper
import unnamed.ImmediateLazy
import unnamed.ItemWrapper
import unnamed.PanelHideEventUtils
import unnamed.PanelShowParams
import unnamed.ResourceUtils
import unnamed.SharedPrefsUtils
import unnamed.SpaceItemDecoration
import unnamed.SynchronizedComponentContext
import unnamed.findLiveRepository

/**
 * 美颜弹窗
 */
class EffectBottomDialogFragment(
    val bottomParams: SynchronizedComponentContext?,
    private val onDismissCallback: ((DialogFragment) -> Unit)? = null,
    private val reloadIfDataUnready: Boolean = false,
    private val effectItems: List<ItemWrapper>? = null,
) : BaseDialogFragment() {
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them. With
     * it, bottomParams is null, so viewModel takes the ImmediateLazy branch, and everything inside
     * viewModel?.run in onViewCreated depends on what that yields.
     */
    constructor() : this(null, null, false, null)

    init {
        BeautyLog.logInfo(TAG, "EffectBottomDialogFragment.init")
    }

    /**
     * With bottomParams present, the view model is created lazily in this fragment's own
     * viewModelStore through a factory that calls creator. Without it, an error is logged and
     * ImmediateLazy is used instead.
     */
    private val viewModel: EffectBottomItemViewModel? by run<Lazy<EffectBottomItemViewModel?>> {
        val creator = { EffectBottomItemViewModel(bottomParams!!.owner) }
        if (bottomParams != null) {
            createViewModelLazy(
                EffectBottomItemViewModel::class,
                { viewModelStore },
                factoryProducer = {
                    // The factory ignores modelClass and always returns creator(). The unchecked
                    // cast holds because the factory is only asked for EffectBottomItemViewModel.
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T = creator() as T
                    }
                }
            )
        } else {
            BeautyLog.logError(
                "CommonExt",
                "[createNullableViewModel] fragment:" + EffectBottomDialogFragment::class.java.canonicalName + " null viewModel"
            )
            @Suppress("UNCHECKED_CAST")
            ImmediateLazy() as Lazy<EffectBottomItemViewModel?>
        }
    }
    
    private val bottomBeautyTip by lazy {
        BottomBeautyTipUtil(bottomParams?.owner)
    }

    /**
     * Builds one item per menu entry in effectItems, with the entry's name, icon and field; in
     * Default beauty mode index 0 gets the default-beauty title. Without effectItems the list is
     * empty.
     */
    val bottomItems by lazy {
        val items = mutableListOf<EffectBottomItem>()
        val headCount = effectItems?.size ?: 0
        val isDefaultBeautyMode = bottomParams?.owner?.config?.beautyMode == BeautyMode.Default
        for (i in 0 until headCount) {
            val wrapper = effectItems!![i]
            val name = if (i == 0 && isDefaultBeautyMode) {
                ResourceUtils.getString(R.string.ov)
            } else {
                wrapper.name
            }
            items.add(EffectBottomItem(name, wrapper.iconResId, wrapper.handler.isEnable(), wrapper.sbField) { })
        }
        return@lazy items
    }

    /**
     * Landscape and portrait inflate different layouts. onViewCreated later looks up the same view
     * ids in either one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        BeautyLog.logInfo(TAG, "onCreateView: isLandScape=${commonSingleService().isLandscape()}")
        if (commonSingleService().isLandscape()) {
            return inflater.inflate(R.layout.d_, container, false)
        }
        return inflater.inflate(R.layout.d9, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The callback runs before the view model is told the dialog is hidden, matching the
     * updateDialogShow(true) in onViewCreated.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logInfo(TAG, "onDismiss:" + hashCode())
        onDismissCallback?.invoke(this)
        viewModel?.updateDialogShow(false)
    }

    override fun onStart() {
        super.onStart()
        BeautyLog.logInfo(TAG, "onStart, isLandScape=${commonSingleService().isLandscape()}")
        // Only the landscape animation callback does work: once the animation is applied, it asks
        // the root view's parent to lay out again. The portrait callback is empty.
        if (commonSingleService().isLandscape()) {
            FragmentHelper.applyLandscapeAnimation(
                this,
                bottomParams?.owner?.config?.landscapeDialogAnimationStyle,
                {
                    view?.run {
                        (parent as? View)?.requestLayout()
                    }
                })
        } else {
            FragmentHelper.applyBottomAnimation(
                this,
                bottomParams?.owner?.config?.bottomDialogAnimationStyle,
                { }
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo(TAG, "onViewCreated:" + hashCode())
        // All panel setup below runs only when a view model exists.
        viewModel?.run {
            updateDialogShow(true)

            PanelHideEventUtils.observeHideEvents(bottomParams?.owner?.store, this@EffectBottomDialogFragment)
            BeautyLog.logInfo(
                TAG,
                "[onViewCreated] isReloadIfNecessaryDataUnready:" + reloadIfDataUnready
            )
            bottomParams?.owner?.store?.getResourceAdapter()?.run {
                // The mask color depends on whether a live repository can be found from the owner.
                // The rounded background then uses the adapter's radius.
                val maskColor = getMaskColor(this, bottomParams?.owner?.findLiveRepository() != null)
                DialogUtils.setRoundedBackground(requireView().findViewById<ConstraintLayout>(R.id.c30), maskColor, getCornerRadius())
            }

            // When data may not be ready, a status listener is registered in the fragment's scope
            // so the panel can react once the state comes back.
            if (reloadIfDataUnready) {
                // 数据没好，需要一个监听状态返回值
                EffectConfigUtils.setStatusListener(FragmentScopeHelper.getScope(this@EffectBottomDialogFragment),
                    this@EffectBottomDialogFragment, bottomParams?.owner)
            }

            // Inside this block, this is the effectItems list. Its entries are matched to the
            // bottom items by index.
            effectItems?.run {
                val onlyCopyTextureTitle: TextView? = requireView().findViewById(R.id.tv_only_copy_texture)
                // Both views read the same "sp_key_only_copy_texture" flag. When it is false, the
                // title is selected and the image is fully opaque; when it is true, the title is
                // unselected and the image alpha drops to 0.4.
                onlyCopyTextureTitle?.isSelected = !SharedPrefsUtils.getBooleanSafe(
                    SharedPrefsUtils.getDefaultPreferences(), "sp_key_only_copy_texture", false)

                val onlyCopyTextureImage: ImageView = requireView().findViewById(R.id.iv_return)
                onlyCopyTextureImage.alpha = if(SharedPrefsUtils.getBooleanSafe(
                        SharedPrefsUtils.getDefaultPreferences(), "sp_key_only_copy_texture", false)) 0.4f else 1f

                val bottomRecycle: RecyclerView = requireView().findViewById(R.id.c26)
                // Landscape uses a four-column grid. Portrait uses a horizontal list, and only
                // that branch adds the 25dp spacing decoration.
                val manager =
                    if (commonSingleService().isLandscape())
                        GridLayoutManager(bottomRecycle.context, 4)
                    else {
                        val linearLayoutManager =
                            LinearLayoutManager(
                                bottomRecycle.context,
                                RecyclerView.HORIZONTAL,
                                false
                            )
                        bottomRecycle.addItemDecoration(SpaceItemDecoration(DialogUtils.dpIntToPx(25)))
                        linearLayoutManager
                    }
                bottomRecycle.layoutManager = manager
                bottomRecycle.setHasFixedSize(true)
                val bottomItemAdapter =
                    EffectBottomItemAdapter(bottomBeautyTip)
                // toList makes a new list holding the same item objects, so setting isSelected on
                // adapter items also changes the entries of bottomItems.
                bottomItemAdapter.items = bottomItems.toList()
                bottomItemAdapter.notifyDataSetChanged()
                // A click asks the ItemWrapper at the same position to show its panel. If the item
                // showed a red point, the point is cleared and that row is re-bound.
                bottomItemAdapter.itemClickListener = { position, item ->
                    val field = item.sbField
                    BeautyLog.logInfo(TAG, "effectItems bottom tab click:$field, this= $this")
                    this[position].handler.accepts(PanelShowParams(parentFragmentManager, reloadIfDataUnready))
                    if (item.isSelected) {
                        item.isSelected = false
                        bottomItemAdapter.notifyItemChanged(position)
                    }
                }
                // For each adapter index, this marks a red point when the provider allows the
                // wrapper's redPoint, or when the item is "matting" and the matting red dot has
                // not been recorded. effectItems must have at least as many entries as the
                // adapter.
                run loop@{
                    for (index in bottomItemAdapter.items.indices) {
                        this[index].redPoint?.run {
                            if (bottomParams?.owner?.provider?.getRedPointStatus(this) == true) {
                                bottomItemAdapter.items[index].isSelected = true
                            }
                        }
                        if (this[index].sbField == "matting" && !SharedPrefsUtils.getDefaultPreferences()
                                .getBoolean("sp_kay_has_show_matting_red_dot", false)) {
                            bottomItemAdapter.items[index].isSelected = true
                        }
                    }
                }
                // Row 0 is notified before the adapter is attached. Attaching the adapter then
                // binds every row with the selection flags set above.
                bottomItemAdapter.notifyItemChanged(0)
                bottomRecycle.adapter = bottomItemAdapter
                onlyCopyTextureTitle?.setOnClickListener(
                    OnlyCopyTextureClickListener(this@EffectBottomDialogFragment, bottomRecycle)
                )

                // The tip is scheduled only if bubble tips are not all hidden and the body-effect
                // tip has not been shown. Outside Default mode, the emoji merge tip must also have
                // been shown first. A null controller gives a result other than true, so the tip
                // is skipped.
                if (bottomParams?.owner?.store?.getEffectTipsController()?.run {
                        !isAllBubbleTipHidden() &&
                                if (beautyConfig.beautyMode != BeautyMode.Default) {
                                    getTipsPreferences().getBoolean("show_emoji_merge_tip1", false) &&
                                            !getTipsPreferences()
                                                .getBoolean("show_body_effect_tip", false)
                                } else !getTipsPreferences().getBoolean("show_body_effect_tip", false)
                    } == true) {
                    // The layout manager is read when the coroutine runs, so it is the one set on
                    // the RecyclerView above.
                    FragmentScopeHelper.getScope(this@EffectBottomDialogFragment).launchWhenCreated {
                        bottomBeautyTip.showBodyEffectTip(
                            requireContext(),
                            bottomItems,
                            requireView().findViewById<RecyclerView>(R.id.c26).layoutManager
                        )
                    }
                }
                val onlyCopyTextureLayout: ConstraintLayout = requireView().findViewById(R.id.b3d)
                // The layout and the image share one listener type and differ only in the index
                // passed: 0 for the layout and 1 for the image.
                onlyCopyTextureLayout.setOnClickListener(EffectMenuClickListener(this@EffectBottomDialogFragment, 0))
                onlyCopyTextureImage.setOnClickListener(EffectMenuClickListener(this@EffectBottomDialogFragment, 1))
                // 初始化美颜参数
                beautyManager.store.applyBeautyConfig(beautyManager.componentManager, reloadIfDataUnready)
                // 入口处理: once the panel is up (and takes hide events) the intelligent shape guide is
                // asked at its entry; the user config parse asks it too, before any panel has shown.
                FragmentScopeHelper.getScope(this@EffectBottomDialogFragment).launchWhenStarted {
                    (beautyManager.componentManager.components[BeautyComponent::class.java] as? BeautyComponent)
                        ?.viewModel?.intelligentEffectState?.value?.requestGuideHandle()
                }
            }
        }
    }

    companion object {
        private const val TAG = "EffectBottomDialogFragment"
    }
}

/*
 * Hosts the StyleUp effect list. It builds the list view, feeds StyleUpEffectAdapter from the view
 * model's effect state flow, and forwards taps and scrolls to that view model. A real view model
 * is created only when both constructor dependencies are given; otherwise a NullLazy stands in for
 * it. onViewCreated wires things in this order: layout manager and adapter, scroll rule, the old
 * UI's none tile and gravity, the click callback, then collection of the flow while the fragment
 * is at least started.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.styleup

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.makeramen.roundedimageview.RoundedImageView

import kotlinx.coroutines.Job

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.styleup.StyleUpEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.BeautyGridLayoutManager
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.NullLazy
import unnamed.FragmentScopeHelper

/**
 * 美颜 StyleUp 效果列表
 *
 */
class StyleUpEffectFragment constructor(
    val config: BeautyManager?,
    val beautyComponent: BeautyComponentViewModel?
) : Fragment() {

    /**
     * Leaves both dependencies null, which is what Android passes when it recreates the fragment
     * through its no-argument constructor. The view model then falls back to NullLazy, and a
     * warning is logged.
     */
    constructor() : this(null, null) {

    }

    /**
     * Maps view ids to views of the current hierarchy. onDestroyView clears it, so views from a
     * destroyed hierarchy are not returned after the view is recreated.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    /**
     * Returns the cached view, or else looks it up in the current root and caches it. A missing
     * view or an absent root gives null, and nothing is cached.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: view?.findViewById<View>(id)
            ?.also { viewCache[id] = it }
    }

    private var flowJob: Job? = null

    // 创建效果ViewModel的代理对象，缺少依赖时为空
    private val viewModel: Lazy<StyleUpEffectViewModel?> =
        if (config != null && beautyComponent != null) {
            // viewModels is lazy, so this factory runs when viewModel2 is first read. It ignores
            // modelClass and always builds a StyleUpEffectViewModel, hence the unchecked cast.
            viewModels<StyleUpEffectViewModel>(factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        StyleUpEffectViewModel(config, beautyComponent) as T
                }
            })
        } else {
            // The branch is chosen once at construction, so a fragment built without both
            // dependencies keeps the NullLazy for its whole life.
            BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:${StyleUpEffectFragment::class.java.canonicalName} null viewModel")
            @Suppress("UNCHECKED_CAST")
            NullLazy() as Lazy<StyleUpEffectViewModel?>
        }

    val viewModel2: StyleUpEffectViewModel?
        get() = viewModel.value

    /**
     * Created with the fragment and kept across view recreation. Its items come only from the flow
     * collected in onViewCreated.
     */
    private val adapter = StyleUpEffectAdapter(config)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return if (commonSingleService().isNewUiEnabled()) {
            inflater.inflate(R.layout.yyui_dy_beauty_fragment_style_effect_new, container, false)
        } else {
            inflater.inflate(R.layout.yyui_dy_beauty_fragment_style_effect, container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo("StyleUpEffectFragment", "onViewCreated")
        (findCachedView(R.id.effectItemList) as ObservableScrollRecyclerView).apply {
            setHasFixedSize(true)
            // The new UI lays the effects out in a grid, and the old UI in a single horizontal
            // row.
            layoutManager = if(commonSingleService().isNewUiEnabled()) {
                BeautyGridLayoutManager(context)
            }else {
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            this.adapter = this@StyleUpEffectFragment.adapter
        }
        (findCachedView(R.id.effectItemList) as ObservableScrollRecyclerView).scrollRule = object : ObservableScrollRecyclerView.ScrollRule() {
            override fun getTag(): String = "StyleUpEffectFragment"

            // The new UI's grid scrolls vertically, the old UI's row horizontally.
            override fun isHorizontal(): Boolean = !commonSingleService().isNewUiEnabled()

            override fun getPosition(): Int = viewModel2?.getScrollPosition() ?: 0

            // Scroll events from the list go to the view model; when the view model is absent they
            // are dropped.
            override fun onScrollOffset(offset: Int) {
                viewModel2?.notifyScroll(offset)
            }
        }
        if (!commonSingleService().isNewUiEnabled()) {
            (findCachedView(R.id.noneBorder) as FrameLayout?)?.apply {
                // The title is blanked when either the channel config or the manager's config sets
                // hiddenStyleUpTitle to 1. The adapter checks only the manager's config for its
                // own default entry.
                if (config?.store?.beautyPanelState?.channelConfig?.hiddenStyleUpTitle == 1 || config?.config?.hiddenStyleUpTitle == 1) {
                    (findCachedView(R.id.noneTitle) as TextView?)?.text = ""
                } else {
                    (findCachedView(R.id.noneTitle) as TextView?)?.text =
                        context.getString(R.string.handsomely_none)
                }
                (findCachedView(R.id.noneThumb) as RoundedImageView?)?.setImageResource(R.drawable.bg_button_none)

                setOnClickListener {
                    viewModel2?.notifyStyleUpTitleClick()
                }
            }
            config?.store?.beautyPanelState?.channelConfig?.apply {
                val channelConfig = this
                val styleUpListGravity = channelConfig.styleUpListGravity
                (findCachedView(R.id.llRoot) as LinearLayout?)?.apply {
                    // Maps styleUpListGravity to the root's vertical gravity; for example, 1 gives
                    // CENTER_VERTICAL. Unknown values such as 5 fall back to TOP.
                    this.gravity = when (styleUpListGravity) {
                        0 -> Gravity.TOP
                        1 -> Gravity.CENTER_VERTICAL
                        2 -> Gravity.BOTTOM
                        else -> Gravity.TOP
                    }
                }
            }
        }
        // Replaces the adapter's no-op default. The position argument is not needed here.
        adapter.mItemClick = { item, _ ->
            // 点击选中效果
            viewModel2?.notifyStyleUpItemClick(item)
        }
        // If the view model, its services or the effect state are absent, nothing is collected and
        // the list stays empty. launchWhenStarted suspends collection while the fragment is below
        // STARTED. Each emitted list replaces the adapter's items and redraws every row.
        viewModel2?.styleItems?.apply {
            flowJob?.cancel()
            flowJob = FragmentScopeHelper.forFragment(this@StyleUpEffectFragment).launchWhenStarted {
                collect { adapter.setItems(it) }
            }
        }
    }

    class StyleUpPlaceholder {

    }
}

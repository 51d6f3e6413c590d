/*
 * Shows the filter panel: it inflates a new-UI or classic layout, fills a RecyclerView with
 * FilterEffectAdapter from the provider's filters and scrolls the list to follow the applied
 * filter. The classic layout also gets a separate none-filter tile, whose clicks clear the filter
 * and whose background updateBackground toggles. The adapter's click callback copies a chosen
 * filter's name into that tile's title and applies the filter. Views are reached through
 * synthetic properties, so the setup runs in onViewCreated.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.filter

import tv.athena.live.beauty.ui.newui.utils.createNullableViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Job
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.filter.FilterEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.BeautyGridLayoutManager
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.FilterScrollAdapter
import unnamed.FragmentScopeHelper

/**
 * @description 滤镜fragment
 */
class FilterEffectFragment(
    private val beautyManager: BeautyManager?,
    internal val beautyComponent: BeautyComponentViewModel?
) : Fragment() {

    /**
     * This no-argument constructor lets the framework recreate the fragment; beautyManager and
     * beautyComponent are then null, so vm may be null and the adapter gets no manager.
     */
    constructor() : this(null, null)

    private var job: Job? = null

    /**
     * Built from the two constructor arguments and nullable, so every use below goes through safe
     * calls, and the selected-index collection is skipped when it is null.
     */
    private val vm by createNullableViewModel<FilterEffectViewModel>(
        beautyManager,
        beautyComponent
    )

    /**
     * Created once per fragment instance, not per view, so the adapter and the click handler set
     * on it are reused across view recreation.
     */
    private val adapter = FilterEffectAdapter(beautyManager)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return when {
            commonSingleService().isNewUi() -> inflater.inflate(R.layout.bt_fragment_filter_effect_new_ui, container, false)
            else -> inflater.inflate(R.layout.bt_fragment_filter_effect, container, false)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo(TAG, "onViewCreated")
        val new_ui = commonSingleService().isNewUi()
        // The none tile and the gravity setup apply only to the classic layout; the synthetic
        // lookups are still null-checked in case the views are absent.
        if (!new_ui) {
            val fl = fl_filter
            if (fl != null) {
                if (beautyManager != null && beautyManager.config.hiddenFilterTitle == 1) {
                    tv_filter?.text = ""
                } else {
                    tv_filter?.text = fl.context.getString(R.string.bt_none)
                }
                iv_filter_item_view_image?.setImageResource(R.drawable.bt_cancel_bg)
                fl.setOnClickListener { vm?.clearEffect() }
            }

            beautyManager?.store?.getBeautyPanelState()?.channelConfig?.let {
                val lp = filter_root_ll
                if (lp != null) {
                    // Maps the channel config's filterListGravity: 0 is top, 1 is centred
                    // vertically, 2 is bottom, and any other value, for example 5, falls back to
                    // top.
                    val trueGravity = when (it.filterListGravity) {
                        0 -> Gravity.TOP
                        1 -> Gravity.CENTER_VERTICAL
                        2 -> Gravity.BOTTOM
                        else -> Gravity.TOP
                    }
                    lp.gravity = trueGravity
                }
            }
        }

        fragment_filter_effect_recycler_view.scrollRule = FilterScrollAdapter(this)

        fragment_filter_effect_recycler_view.run {
            setHasFixedSize(true)
            // The new UI lays the filters out in a grid, the classic UI in a single horizontal
            // row.
            layoutManager =
                if (commonSingleService().isNewUi()) {
                    BeautyGridLayoutManager(context)
                } else {
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                }
            adapter = this@FilterEffectFragment.adapter
        }

        // Each selected index emitted while the fragment is started scrolls the list to that
        // filter, so a selection made elsewhere comes into view.
        vm?.selectedIndexFlow()?.let { flow ->
            FragmentScopeHelper.forFragment(this).launchWhenStarted {
                flow.collect { if (it >= 0) fragment_filter_effect_recycler_view.smoothScrollToPosition(it) }
            }
        }
        // The provider's filters fill the list.
        vm?.filterItems?.let { flow ->
            FragmentScopeHelper.forFragment(this).launchWhenStarted {
                flow.collect { adapter.setItems(it) }
            }
        }

        /**
         * 滤镜列表的点击
         */
        adapter.mItemClick = { effectItem, _ ->
            val tvfilter = tv_filter
            if (tvfilter != null && effectItem.effect.id > 0) {
                // Only real filters, with an id above 0, rename the none tile's title; choosing
                // the none entry leaves the title as it was.
                tvfilter.text = effectItem.effect.name
            }
            // The tapped filter is applied unless an active style-up filter is kept.
            FragmentScopeHelper.forFragment(this).launchWhenStarted {
                if (vm?.checkCanNotUseEffect(childFragmentManager) == false) {
                    vm?.applyFilterEffect(effectItem.effect)
                }
            }
        }
    }

    // The layout's views, found on each use.
    val fl_filter: View? get() = view?.findViewById(R.id.fl_filter)
    private val tv_filter: TextView? get() = view?.findViewById(R.id.tv_filter)
    private val iv_filter_item_view_image: ImageView? get() = view?.findViewById(R.id.iv_filter_item_view_image)
    private val filter_root_ll: LinearLayout? get() = view?.findViewById(R.id.filter_root_ll)
    private val fragment_filter_effect_recycler_view: ObservableScrollRecyclerView get() = requireView().findViewById(R.id.fragment_filter_effect_recycler_view)

    companion object {
        private const val TAG = "FilterEffectFragment"

        fun updateBackground(
            fragment: FilterEffectFragment,
            isUpdated: Boolean
        ) {
            // Sets the same selection drawable the adapter uses for isUpdated rows, or clears it;
            // a null fl_filter means nothing changes.
            val flfilter = fragment.fl_filter
            if (isUpdated) {
                flfilter?.setBackgroundResource(R.drawable.bt_effect_item_select_bg)
            } else {
                flfilter?.background = null
            }
        }
    }

}

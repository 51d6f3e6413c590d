/*
 * Shows the first gesture effect group as a horizontal list. A view model exists only when host
 * and component are both present; otherwise a null lazy is used and every view-model call becomes
 * a skipped safe call. Each emission of allDataFlow replaces the adapter's items and records the
 * selected index, which is scrolled to once the fragment resumes. Item clicks go to the view model
 * and then redraw the tapped cell.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.business.effect.viewmodel.gesture.GestureEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectItem
import unnamed.FragmentScopeHelper
import unnamed.GestureScrollState
import unnamed.NullViewModelLazy

class GestureEffectListFragment(
    private val host: BeautyManager?,
    internal val component: GestureComponentViewModel?,
) : Fragment() {

    /**
     * With this constructor both arguments are null, so the view model below is always null.
     */
    constructor() : this(null, null)

    /**
     * Chosen once at construction; the fallback logs an error and yields a lazy whose value is
     * null.
     */
    private val viewModelLazy: Lazy<GestureEffectListViewModel?> =
        if (host != null && component != null) {
            createViewModelLazy(
                GestureEffectListViewModel::class,
                { viewModelStore },
                factoryProducer = { GestureEffectListViewModel.Factory(host, component) }
            )
        } else {
            BeautyLog.logError(
                "CommonExt",
                "[createNullableViewModel] fragment:" + GestureEffectListFragment::class.java.canonicalName + " null viewModel"
            )
            NullViewModelLazy()
        }

    private val viewModel: GestureEffectListViewModel?
        get() = viewModelLazy.value

    private val adapter by lazy { GestureEffectListAdapter(host) }

    /**
     * The first group from the latest emission, or null when that emission had no groups.
     */
    var effectGroup: EffectGroup? = null

    /**
     * Starts at 0 and keeps its last value when an emission has no selected effect.
     */
    var selectedIndex: Int = 0

    private val viewCache = LinkedHashMap<Int, View>()

    fun findCachedViewById(viewId: Int): View? {
        val cached = viewCache[viewId]
        if (cached != null) {
            return cached
        }
        val found = view?.findViewById<View>(viewId) ?: return null
        viewCache[viewId] = found
        return found
    }

    /**
     * Null when any link from component to the engine is null.
     */
    internal fun imageLoadProvider(): IImageLoadProvider? {
        return component?.component?.manager?.store?.getImageLoadProvider()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.beauty_gesture_list_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedViewById(R.id.rvEffects) as ObservableScrollRecyclerView).apply {
            // The horizontal list's size does not depend on its items, which the fixed-size hint
            // relies on.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@GestureEffectListFragment.adapter
        }
        (findCachedViewById(R.id.rvEffects) as ObservableScrollRecyclerView).scrollRule = GestureScrollState(
            this)

        FragmentScopeHelper.getScope(this).launchWhenCreated {
            // With a null view model the safe call yields null and nothing is collected.
            viewModel?.allDataFlow?.collect { groups ->
                effectGroup = groups.firstOrNull()?.apply {
                    // If only the third effect is selected, index is 2; if none is, indexOfFirst
                    // returns -1 and selectedIndex is left unchanged.
                    val index = emoticonsList.indexOfFirst { it.selected }
                    if (index >= 0) {
                        selectedIndex = index
                    }
                }
                // Every effect is wrapped in a fresh EffectItem on each emission; an empty group
                // list makes items null, so the list shows nothing.
                adapter.items = effectGroup?.emoticonsList?.mapTo(ArrayList()) { EffectItem(it) }
                adapter.notifyDataSetChanged()
            }
        }
        // The single call runs once, using selectedIndex as it is at that moment; data arriving
        // after resume does not scroll again.
        FragmentScopeHelper.getScope(this).launchWhenResumed {
            (findCachedViewById(R.id.rvEffects) as? ObservableScrollRecyclerView)?.scrollToPosition(selectedIndex)
        }
        // The view model updates selection first, then only the clicked position is rebound rather
        // than the whole list.
        adapter.itemClickListener = { item, position ->
            viewModel?.selectItem(item, position)
            adapter.notifyItemChanged(position)
        }
    }

}

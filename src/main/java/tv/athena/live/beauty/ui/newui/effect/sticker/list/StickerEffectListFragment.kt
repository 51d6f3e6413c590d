/*
 * Shows one sticker group's effects in a grid and forwards taps to a StickerEffectViewModel. Grid
 * content comes from the view model's stickerList flow. The component's stickerState flow only
 * triggers a full redraw when the changed sticker belongs to this fragment's group. Both
 * collectors run under launchWhenResumed, so updates pause while the fragment is not resumed.
 * Views are found through a per-view cache that is cleared in onDestroyView.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.sticker.StickerComponent
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.list.StickerEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.BeautyLog
import unnamed.StickerItem

/**
 * The no-argument constructor leaves both the group and the component null. In that case no view
 * model is created and no sticker state is collected.
 */
class StickerEffectListFragment(internal val effectGroup: EffectGroup?, val stickerComponent: StickerComponentViewModel?)  : Fragment() {
    constructor() : this(null, null)
    class FragmentPlaceholder

    /**
     * Only successful lookups are cached. A miss returns null and is looked up again on the next
     * call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    private fun findRecyclerView(viewId: Int): View? {
        val v = viewCache[viewId]
        return if (v == null) {
            val vv = view?.findViewById<View?>(viewId)
            if (vv != null) {
                viewCache[viewId] = vv
                vv
            } else {
                null
            }
        } else {
            v
        }
    }

    // without a component there is no view model
    private val viewModel: StickerEffectViewModel? by (if (stickerComponent != null) {
        // The view model is scoped to this fragment's own ViewModelStore, so it lives as long as
        // the fragment rather than its activity.
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        createViewModelLazy(
            StickerEffectViewModel::class,
            { ownerProducer().viewModelStore },
            factoryProducer = {
                // The default factory cannot pass the component, so this one builds the view
                // model from it whatever modelClass asks for.
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        StickerEffectViewModel(stickerComponent) as T
                }
            }
        )
    } else {
        BeautyLog.logWarn(
            "CommonExt",
            "[createNullableViewModel] fragment:" + StickerEffectListFragment::class.java.canonicalName + " null viewModel"
        )
        // lazyOf(null) takes the place of the view model lazy so that viewModel reads as null.
        lazyOf(null)
    })
    /**
     * The adapter gets a beauty manager only when the component is a StickerComponent. Otherwise
     * its data provider is null.
     */
    private val adapter =
        StickerEffectListAdapter((stickerComponent?.component as StickerComponent?)?.manager)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sticker_effect_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache here stops findRecyclerView from returning views that belong to the
        // destroyed layout.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findRecyclerView(R.id.sticker_item_view) as ObservableScrollRecyclerView).apply {
            setHasFixedSize(true)
            // Compact mode gives four columns; otherwise the grid has five.
            layoutManager = if (commonSingleService().isCompactMode()) {
                GridLayoutManager(context, 4)
            } else {
                GridLayoutManager(context, 5)
            }
            adapter = this@StickerEffectListFragment.adapter
        }
        (findRecyclerView(R.id.sticker_item_view) as ObservableScrollRecyclerView).scrollRule =
            StickerEffectScrollRule(this)
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            // collectLatest drops the handling of an older state when a newer one arrives. The
            // grid is redrawn only for stickers in this group.
            stickerComponent?.stickerState?.collectLatest { state ->
                if (containsEffect(state)) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // The view model lists this fragment's group.
        viewModel?.group?.value = effectGroup
        // When viewModel is null, taps reach this handler but do nothing.
        adapter.mItemClick = { item, position ->
            viewModel?.onItemClick(item, position)
        }
        viewModel?.let {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                // Each emitted list replaces the adapter's items entirely, and every cell is
                // redrawn.
                it.stickerList.collectLatest { list ->
                    adapter.items = list
                    adapter.notifyDataSetChanged()
                }
            }
        } ?: let {
            BeautyLog.logError("StickerEffectListFragment", "mViewModel null")
        }
    }

    /**
     * Scans the group's emoticons linearly by id. A null group or a null list returns false.
     */
    private fun containsEffect(nm: StickerItem) : Boolean{
        effectGroup?.emoticonsList?.forEach {
            if (it.id == nm.effectId) {
                return true
            }
        }
        return false
    }
}

/*
 * Shows its effect group's list as a 4- or 5-column grid; each emission of the component's
 * effectKindFlow rebinds every cell. A cell click records lastPosition and, through
 * scrollToEffect, finds the effect's last index in the adapter, then posts a ScrollToEffectTask
 * on the list one second later; the clicked effect is applied on the component's emoji kind.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.list.EmojiEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectItem
import unnamed.EmojiEffectScrollRule
import unnamed.FragmentScopeHelper
import unnamed.NullLazy4

class EmojiEffectListFragment(
    private val host: BeautyManager? = null,
    internal val effectComponent: EffectComponentViewModel? = null
) : Fragment() {

    // 依赖缺失时不创建 ViewModel
    private val viewModel: EmojiEffectListViewModel? by if (host != null && effectComponent != null) {
        // The view model is created only when both dependencies exist; its store comes from this
        // fragment, so the instance is scoped to this fragment.
        val ownerProducer = { this }
        createViewModelLazy(
            EmojiEffectListViewModel::class,
            { ownerProducer().viewModelStore },
            // The view model takes the host and the component, so the default factory can't make it.
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        EmojiEffectListViewModel(host, effectComponent) as T
                }
            }
        )
    } else {
        // Otherwise an error is logged once at construction and NullLazy4 becomes the delegate
        // instead.
        BeautyLog.logError(
            "CommonExt",
            "[createNullableViewModel] fragment:" + EmojiEffectListFragment::class.java.canonicalName + " null viewModel"
        )
        NullLazy4()
    }
    /**
     * Assigned in onViewCreated and null before then.
     */
    var layoutManager: GridLayoutManager? = null

    private val adapter = EmojiEffectListAdapter(host)

    /**
     * Set by clicks to the clicked cell's adapter position.
     */
    var lastPosition: Int? = null
    var effectGroup: EffectGroup? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bad_layout_emoji_tab_item, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Column count comes from the common single service: 4 when it reports a four-column grid,
        // else 5.
        layoutManager = if (commonSingleService().isFourColumnGrid()) {
            GridLayoutManager(context, 4)
        } else {
            GridLayoutManager(context, 5)
        }

        view.findViewById<ObservableScrollRecyclerView>(R.id.emoji_list).run {
            setHasFixedSize(true)
            layoutManager = this@EmojiEffectListFragment.layoutManager
            adapter = this@EmojiEffectListFragment.adapter
            scrollRule = EmojiEffectScrollRule(this@EmojiEffectListFragment)
        }

        // A click records the position, scrolls to the clicked effect's id and applies the effect
        // of this page's group on the current kind (download, then render).
        adapter.mItemClick = { item, position ->
            lastPosition = position
            scrollToEffect(item.effect.id)
            effectGroup?.let { group ->
                FragmentScopeHelper.lifecycleScope(this).launchWhenResumed {
                    currentKind()?.applyEffect(group, item.effect)
                }
            }
        }

        // The page lists its own group's effects (the follow page lists the followed ones);
        // launchWhenResumed sets them once the fragment is resumed.
        FragmentScopeHelper.lifecycleScope(this).launchWhenResumed {
            adapter.setItems(effectGroup?.emoticonsList.orEmpty().map { EffectItem(it) })
        }
        // A kind change carries no new list; it only forces every visible cell to rebind so cells
        // re-read their state.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            effectComponent?.effectKindFlow?.collect { adapter.notifyDataSetChanged() }
        }
    }

    companion object {

        private const val TAG = "EmojiEffectListFragment"

        /**
         * 定位特效到可视区域内
         */
        private fun EmojiEffectListFragment.scrollToEffect(effectId: Int) {
            BeautyLog.logInfo(
                TAG,
                ("initItemPosHeight effectId:" + effectId)
            )
            // indexOfLast takes the last match if an id repeats, so ids [3, 7, 3] with effectId 3
            // give pos 2. A missing id or a null list returns without scrolling.
            val pos = adapter.items?.indexOfLast {
                it.effect.id == effectId
            }?.takeIf { it != -1 } ?: return

            // 滚动
            BeautyLog.logInfo(
                TAG,
                ("initItemPosHeight effectId:" + effectId + " pos:" + pos)
            )

            // The scroll task runs one second later on the list view; if the fragment has no view,
            // nothing is posted.
            view?.findViewById<ObservableScrollRecyclerView>(R.id.emoji_list)?.postDelayed(ScrollToEffectTask(this, pos), 1000)
        }

        /**
         * 选中的类别
         */
        private fun EmojiEffectListFragment.currentKind(): EmojiEffectRepository? {
            // Null when there is no component or its flow is null.
            return effectComponent?.effectKindFlow?.value
        }
    }
}

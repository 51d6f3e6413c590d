/*
 * Shows followed effects in a 4- or 5-column grid, using the same adapter and item layout as the
 * effect list. Items arrive only when both host and effectComponent are present, from the view
 * model's followEffects flow, which is collected while the fragment is resumed. Clicks only record
 * lastPosition; unlike the effect list, this fragment does not scroll to the clicked effect or
 * rebind on kind changes.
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
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Job
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.list.EmojiEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EmojiFollowScrollListener
import unnamed.FragmentScopeHelper
import unnamed.NullFollowViewModelLazy

class EmojiFollowListFragment(
    private val host: BeautyManager? = null,
    internal val effectComponent: EffectComponentViewModel? = null
) : Fragment() {

    // 依赖缺失时不创建 ViewModel
    private val viewModel: EmojiEffectListViewModel? by if (host != null && effectComponent != null) {
        // The view model is scoped the same way as in the effect list, with its store taken from
        // this fragment.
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
        // Missing dependencies log once and NullFollowViewModelLazy becomes the delegate.
        BeautyLog.logError(
            "CommonExt",
            "[createNullableViewModel] fragment:" + EmojiFollowListFragment::class.java.canonicalName + " null viewModel"
        )
        NullFollowViewModelLazy()
    }
    private var job: Job? = null

    private val adapter = EmojiEffectListAdapter(host)

    var lastPosition: Int? = null
    var effectGroup: EffectGroup? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bad_layout_emoji_tab_item, container, false)
    }

    override fun onDestroyView() {
        job?.cancel()
        job = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ObservableScrollRecyclerView>(R.id.emoji_list).run {
            setHasFixedSize(true)
            // The same four-column check picks 4 or 5 columns here, but the layout manager is not
            // kept in a field.
            layoutManager = if (commonSingleService().isFourColumnGrid()) {
                GridLayoutManager(context, 4)
            } else {
                GridLayoutManager(context, 5)
            }
            adapter = this@EmojiFollowListFragment.adapter
            scrollRule = EmojiFollowScrollListener(this@EmojiFollowListFragment)
        }
        // A click records the position and does nothing else.
        adapter.mItemClick = { _, position -> lastPosition = position }

        // When the view model or its flow is null, no collector is launched at all, so the grid
        // stays empty.
        viewModel?.followEffects?.run {
            job = FragmentScopeHelper.lifecycleScope(this@EmojiFollowListFragment).launchWhenResumed {
                collect { adapter.setItems(it) }
            }
        }
    }
}

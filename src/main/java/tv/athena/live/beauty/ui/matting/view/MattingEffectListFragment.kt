/*
 * Shows matting effects in a grid whose column count depends on screen size. Item clicks and
 * loading are delegated to MattingEffectListViewModel when a config and a component were supplied.
 * Once the fragment is resumed, it starts loading and observing the list in separate coroutines.
 * The companion lets outside code read the component's current repository and scroll the grid to
 * an effect by id.
 */
package tv.athena.live.beauty.ui.matting.view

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
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectListAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.BeautyLog
import unnamed.EffectDownloadState
import unnamed.BeautyManager
import unnamed.FragmentScopeHelper
import unnamed.MattingEffectListCallback
import unnamed.NullViewModelLazy

class MattingEffectListFragment @JvmOverloads constructor(

    private val config: BeautyManager? = null,

    internal val mattingComponent: MattingComponentViewModel? = null

) : Fragment() {

    /**
     * Created only when both constructor arguments are present, through a factory that passes them
     * to the view model; otherwise a warning is logged, NullViewModelLazy is the delegate, and all uses go
     * through ?. calls.
     */
    private val viewModel: MattingEffectListViewModel? by if (config != null && mattingComponent != null) {
        createViewModelLazy(MattingEffectListViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        MattingEffectListViewModel(config!!, mattingComponent!!) as T
            }
        })
    } else {
        BeautyLog.logWarn(
                "CommonExt",
                "[createNullableViewModel] fragment:${MattingEffectListFragment::class.java.canonicalName} null viewModel"
        )
        NullViewModelLazy()
    }
    /** The pager's group for this page (set by MattingEffectPagerAdapter). */
    var effectGroup: EffectGroup? = null
    private var loadJob: Job? = null
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Built at construction from config, so it exists before any view and is shared with
     * scrollToEffect.
     */
    private val effectAdapter = MattingEffectListAdapter(config)
    private var lastScrollPosition: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeautyLog.logInfo("MattingEffectListFragment", "onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val effectView = inflater.inflate(R.layout.fragment_green_effect_list, container, false)
        return effectView
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo("MattingEffectListFragment", "onDestroy")
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Four columns on small screens, five otherwise.
        gridLayoutManager = if (commonSingleService().isSmallScreen()) GridLayoutManager(context, 4) else GridLayoutManager(context, 5)

        val effectListRecycler = view.findViewById<ObservableScrollRecyclerView>(R.id.rv_sticker_list).apply {
            setHasFixedSize(true)
            layoutManager = gridLayoutManager
            adapter = effectAdapter
        }
        view.findViewById<ObservableScrollRecyclerView>(R.id.rv_sticker_list).scrollRule = MattingEffectListCallback(this)

        // Clicks are forwarded to the view model and dropped when it is absent.
        effectAdapter.onItemClick = { item, _ ->
            if (item is EffectDownloadState) {
                viewModel?.onItemClick(effectGroup, item)
            }
        }

        // Loading and observing are launched separately, so a long-running observation does not
        // hold back the load, and the load does not hold back the observation.
        FragmentScopeHelper.scopeOf(this).launchWhenResumed {
            viewModel?.loadEffectList(effectGroup)?.let { effectAdapter.setItems(it) }
        }

        FragmentScopeHelper.scopeOf(this).launchWhenResumed {
            viewModel?.curSelectedEffectId?.collect { effectAdapter.selectEffect(it) }
        }
    }


    companion object {
        /**
         * Returns the component's current repository value, or null when no component was given or
         * the flow holds none.
         */
        private fun getRepositoryState(fragment: MattingEffectListFragment): MattingEffectRepository? {
            val stateFlow = fragment.mattingComponent?.mattingRepositoryFlow
            val value = stateFlow?.value
            return value
        }

        /**
         * Finds the last item whose server effect id matches; for example, ids [3, 7, 3] with
         * effectId 3 give position 2. It then posts a ScrollToEffectRunnable on the list to run
         * 1000 ms later. No match, a null item list or a missing view leaves the list unscrolled.
         */
        fun scrollToEffect(fragment: MattingEffectListFragment, effectId: Int) {
            BeautyLog.logInfo("MattingEffectListFragment", "initItemPosHeight effectId:${effectId}")
            // 最后一个符合 effectId 的pos
            val pos = fragment.effectAdapter.items?.indexOfLast {
                it.serverEffect.id == effectId
            } ?: -1

            pos.takeIf { !it.equals(-1) }?.let {
                BeautyLog.logInfo("MattingEffectListFragment", "initItemPosHeight effectId:${effectId} pos:$it")
                val effectListRecycler = fragment.view?.findViewById<ObservableScrollRecyclerView>(R.id.rv_sticker_list)
                effectListRecycler?.postDelayed(ScrollToEffectRunnable(fragment,it), 1000)
            }
        }
    }


}

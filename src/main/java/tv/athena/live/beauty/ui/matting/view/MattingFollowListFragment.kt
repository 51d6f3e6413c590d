/*
 * Shows matting effects as a grid in an ObservableScrollRecyclerView backed by
 * MattingEffectListAdapter, with 4 columns in landscape and 5 in portrait. A view model built from
 * the BeautyManager and MattingComponentViewModel emits effect group data, which is pushed into
 * the adapter while the fragment is resumed. Item clicks record the clicked position and the view
 * model's current group in selectedPosition and selectedGroup, which other classes in the module
 * can read. The list view is found through a per-id cache that onDestroyView clears.
 */
package tv.athena.live.beauty.ui.matting.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Job
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectListAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import unnamed.BeautyLog
import unnamed.EffectDownloadState
import unnamed.BeautyManager
import unnamed.MattingFollowScrollCallback
import unnamed.NullListLazy

/**
 * 抠图2级面板
 */
internal class MattingFollowListFragment constructor(
    mattingData: BeautyManager?,
    mattingComponent: MattingComponentViewModel?
) : Fragment() {

    companion object {
        private const val TAG = "MattingFollowListFragment"
    }

    /**
     * 特效列表视图
     */
    private val viewCache: MutableMap<Int, View?> = LinkedHashMap()

    private val mattingData: BeautyManager? = mattingData

    /**
     * 抠图
     */
    internal val mattingComponent: MattingComponentViewModel? = mattingComponent

    /**
     * 选择的抠图位置
     */
    internal var selectedPosition: Int? = null
      /**
       * Only the item-click handler in onViewCreated writes this; it stays null until the first
       * click.
       */
      private set

    /**
     * 选择的抠图列表分组
     */
    internal var selectedGroup: EffectGroup? = null

    /**
     * ViewModel 懒加载，缺少依赖时为空
     */
    private val viewModelLazy: Lazy<MattingEffectListViewModel?> = if (mattingData != null && mattingComponent != null) {
        // The factory lambda captures the dependencies already checked non-null above, scoping the
        // view model to this fragment.
        viewModels<MattingEffectListViewModel>(factoryProducer = {
            MattingEffectListViewModel.Factory(mattingData, mattingComponent)
        })
    } else {
        BeautyLog.logWarn("CommonExt",
            "[createNullableViewModel] fragment:" + MattingFollowListFragment::class.java.canonicalName + " null viewModel")
        NullListLazy()
    }

    /**
     * 特效列表的适配器
     */
    private val listAdapter: MattingEffectListAdapter = MattingEffectListAdapter(mattingData)

    /**
     * 特效列表分组的 ViewModel
     */
    private val viewModel: MattingEffectListViewModel?
        private get() = viewModelLazy.value

    /**
     * 监听操作Flow的协程Job
     */
    private var collectJob: Job? = null

    /**
     * 必须有一个无参构造
     */
    constructor() : this(null, null) {}

    /**
     * 获取RecyclerView视图
     * @param  id  id
     */
    internal fun getRecyclerView(id: Int): View? {
        // The cache is keyed by the id passed in.
        val cacheView = viewCache[id]
        if (cacheView != null) {
            return cacheView
        }
        // The search always uses rcy_mating_follow_list whatever id is passed; the only caller
        // here passes that same id, so key and view match.
        val findView = view?.findViewById<View>(R.id.rcy_mating_follow_list)
        if (findView != null) {
            viewCache[id] = findView
        }
        return findView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeautyLog.logInfo(TAG, "onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.liveecommercebeauty_matting_effect_layout, container, false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo(TAG, "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views of the destroyed hierarchy so a recreated view is looked up fresh.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // listAdapter is created with the fragment and reattached here each time the view is
        // rebuilt.
        val recyclerView = getRecyclerView(R.id.rcy_mating_follow_list) as ObservableScrollRecyclerView
        recyclerView.apply {
            //设置固定大小
            setHasFixedSize(true)

            // 根据横竖屏切换列表的列数
            layoutManager = if (getCommonSingleService().isLandscape()) {
                GridLayoutManager(context, 4)
            } else {
                GridLayoutManager(context, 5)
            }
            adapter = listAdapter

            // 设置滑动规则进行列表滑动管理
            scrollRule = MattingFollowScrollCallback(this@MattingFollowListFragment)
        }

        // 选择特效抠图列表，记录选中的位置与分组
        listAdapter.onItemClick = { item, index ->
            if (isAdded && item is EffectDownloadState) {
                selectedPosition = index as? Int
                viewModel?.onItemClick(selectedGroup, item)
            }
        }

        // 监听二级Panel是否需要更新数据
        viewModel?.followItems?.let {
            // launchWhenResumed delays applying data until the fragment is resumed, so emissions
            // received while paused are applied only on resume.
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                it.collect { data ->
                    listAdapter.setItems(data)
                }
            }
        }
        // Highlights the resource in use.
        viewModel?.curSelectedEffectId?.let {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                it.collect { effectId -> listAdapter.selectEffect(effectId) }
            }
        }
    }
}

/*
 * Shows a dialog listing official video or image materials in a two-column grid, where the user
 * can preview, download and multi-select them. onCreate reads the resource type from the
 * arguments. onViewCreated wires the adapter callbacks, then collects five view-model flows while
 * the view is started, handing each to a collector class that writes back into this fragment's
 * public fields. selectedItems is the authority for selection, and adapter.selectedIds is a copy
 * rebuilt from its keys on every path. pendingLoad and pendingDownloadId together drive the
 * progress bar through updateLoadingVisibility, and opening an item that is not ready sets
 * pendingDownloadId so the page-items collector can preview it once the download lands.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.GridLayoutManager
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentOfficialMaterialBinding
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryCategory
import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialCategoryItem
import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.TaggedDialogFragment
import unnamed.FragmentUtils
import unnamed.MaterialContentUtils
import unnamed.MaterialListAdapter
import unnamed.OfficialMaterialUiItem
import unnamed.ActionDispatcher2
import unnamed.ActivityTracker

class OfficialMaterialFragment : TaggedDialogFragment() {

    companion object {
        private const val KEY_RESOURCE_TYPE = "key_resource_type"

        /** 已下载完成，且本地文件存在、非空。 */
        fun OfficialMaterialUiItem.isLocalFileReady(): Boolean {
            // Any state other than DOWNLOADED, or an empty path, fails before the file system is
            // touched. A DOWNLOADED item whose file is missing or zero bytes also counts as not
            // ready, which lets onOpenClicked download it again.
            if (downloadState != DownloadState.DOWNLOADED || localPath.isEmpty()) return false
            val f = File(localPath)
            return f.exists() && f.length() > 0
        }
    }

    /**
     * Assigned in onCreate, before any view exists, and read from then on; reading it earlier
     * throws because it is lateinit.
     */
    lateinit var resourceType: ResourceType
    /**
     * Null outside the view lifecycle because onDestroyView clears it, so every access goes
     * through ?. or an early return.
     */
    var binding: FragmentOfficialMaterialBinding? = null
    var adapter: MaterialListAdapter? = null
    val viewModel: OfficialMaterialViewModel by viewModels()
    var categories: List<MaterialCategoryItem> = emptyList()
    var items: List<OfficialMaterialUiItem> = emptyList()
    /** 选中集，key=[OfficialMaterialUiItem.uniqueKey]。 */
    val selectedItems = LinkedHashMap<String, OfficialMaterialUiItem>()

    /** 正在等待下载完成的 item uniqueKey；非 null 时加载遮罩常驻直到下载完成或失败。 */
    var pendingDownloadId: String? = null
    /** 是否在等待新一批数据到达；与 [pendingDownloadId] 共同决定加载条是否显示。 */
    var pendingLoad = false

    override fun getTheme(): Int = R.style.Theme_Camcro_CameraDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key falls back to TextType, and only VideoType is special-cased
        // below, so such a page uses the image wording and image preview.
        resourceType = ResourceType.fromValue(
            arguments?.getInt(KEY_RESOURCE_TYPE, ResourceType.TextType.value) ?: ResourceType.TextType.value
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentOfficialMaterialBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        // 满足全屏条件时整窗全屏显示，不再处理系统栏 insets
        val policy = ActivityTracker.current
        // Full-screen mode returns before any insets listener is installed, so in that case footer
        // and contentFrame keep their layout padding.
        if (policy != null && policy.isLandscape()) {
            FragmentUtils.setFullScreen(this, true)
            return
        }
        // 内容绘制到状态栏下方，系统栏所占空间由下面的 insets 监听以 padding 留出
        FragmentUtils.hackDrawOverStatusBar(this) { }
        binding?.let {
            // The footer's bottom padding equals the navigation bar height, and the insets are
            // returned unconsumed so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(it.footer) { v, insets ->
                v.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom)
                insets
            }
        }
        binding?.let {
            // contentFrame takes only the status bar height as top padding, while the footer above
            // handles the navigation bar.
            ViewCompat.setOnApplyWindowInsetsListener(it.contentFrame) { v, insets ->
                v.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
                insets
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        KLog.i(getTAG(), "initView: official material page, type=$resourceType")

        // Only VideoType gets the video empty-state string; every other type shows the image
        // wording.
        binding?.errorText?.setText(
            if (resourceType == ResourceType.VideoType) R.string.camcro_official_material_empty_video
            else R.string.camcro_official_material_empty_image
        )

        binding?.iconView?.setOnClickListener { dismiss() }
        binding?.toolbar?.setOnClickListener { dismiss() }

        val isVideo = resourceType == ResourceType.VideoType
        // Open goes through onOpenClicked, which previews or downloads and then waits, while the
        // download button goes straight to the view model with autoOpenWhenReady set.
        adapter = MaterialListAdapter(
            isVideo = isVideo,
            onOpenClick = { onOpenClicked(it) },
            onDownloadClick = { item -> viewModel.startDownload(item, autoOpenWhenReady = true) },
            onSelectClick = { item ->
                val key = item.uniqueKey()
                if (selectedItems.remove(key) == null) selectedItems[key] = item
                adapter?.let {
                    // The toggle above relies on remove returning null when the key was absent, in
                    // which case the item is added instead. The adapter's set is then rebuilt
                    // wholesale from selectedItems and the whole list is redrawn.
                    it.selectedIds.clear()
                    it.selectedIds.addAll(selectedItems.keys)
                    it.notifyDataSetChanged()
                }
                updateSelectionButton()
            },
        )

        // 确认按钮的文案与启用态由 [updateSelectionButton] 统一设置
        binding?.headerText?.setOnClickListener {
            // An empty selection sends nothing and keeps the dialog open.
            if (selectedItems.isEmpty()) return@setOnClickListener
            // The selection is added to the library; the dialog closes once that is done.
            viewModel.addSelectedToLibrary(selectedItems.values.toList()) { dismissAllowingStateLoss() }
        }
        // Called once here so the button shows its zero-selection state before any flow emits.
        updateSelectionButton()

        binding?.refreshLayout?.setOnRefreshListener { viewModel.refresh() }

        // The region label (shown for more than one region) picks the region the list is shown in.
        binding?.emptyText?.setOnClickListener {
            MaterialRegionDialog().apply {
                arguments = bundleOf(
                    MaterialRegionDialog.KEY_LANG_CODES to ArrayList(viewModel.regionsFlow.value.map { it.langCode }),
                    MaterialRegionDialog.KEY_SELECTED_LANG_CODE to viewModel.region?.langCode,
                )
                regionCallback = MaterialRegionCallback { ActionDispatcher2(viewModel, 17)(it) }
            }.show(childFragmentManager, "MaterialRegionDialog")
        }

        binding?.materialList?.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // fragment field is named explicitly.
            adapter = this@OfficialMaterialFragment.adapter
            addOnScrollListener(ScrollListener(this@OfficialMaterialFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is bound to the view lifecycle: it stops on stop, restarts on start and
            // ends before onDestroyView clears binding and adapter.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.regionsFlow.collect(RegionsCollector(this@OfficialMaterialFragment)) }
                launch { viewModel.pageItemsFlow.collect(PageItemsCollector(this@OfficialMaterialFragment)) }
                launch { viewModel.refreshingFlow.collect(RefreshingCollector(this@OfficialMaterialFragment)) }
                launch { viewModel.selectedRegionFlow.collect(SelectedRegionCollector(this@OfficialMaterialFragment)) }
                launch { viewModel.featuredItemsFlow.collect(FeaturedItemsCollector(this@OfficialMaterialFragment)) }
            }
        }

        val type = if (resourceType == ResourceType.VideoType) ResourceLibraryCategory.VIDEO.value else ResourceLibraryCategory.IMAGE.value
        // The type is set on the view model before either background job below is launched.
        viewModel.type = type
        // 启动时清理下载缓存
        viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.trimDownloadCache() }
        viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.queryCategory(type) }
    }

    /** 切换到指定位置的分类并从第一页重新加载；同时清除等待中的下载标记。 */
    fun selectCategory(position: Int) {
        // An out-of-range position is ignored. A waiting preview is dropped because the item it
        // waits for may not be in the new category, and loading always restarts at page 1.
        val category = categories.getOrNull(position) ?: return
        if (pendingDownloadId != null) {
            pendingDownloadId = null
            updateLoadingVisibility()
        }
        viewModel.loadMaterials(category.id, 1)
    }

    // ==================== 封装点击处理 ====================

    /** 本地已就绪则直接预览；否则标记为等待中并开始下载，下载完成后由列表 Flow 触发预览。 */
    fun onOpenClicked(item: OfficialMaterialUiItem) {
        // Example: a DOWNLOADED item whose file still exists previews at once. The same item with
        // its file deleted falls through, becomes the pending item and is downloaded again below.
        if (item.isLocalFileReady()) {
            // 已就绪：清除等待标记并直接预览
            pendingDownloadId = null
            showPreview(item)
            return
        }
        KLog.i(getTAG(), "onOpenClicked: not downloaded yet, id=${item.item.id}")
        pendingDownloadId = item.uniqueKey()
        updateLoadingVisibility()

        val vm = viewModel
        val key = item.uniqueKey()
        val id = item.item.id
        // The item is looked up again in the view model's current list by uniqueKey, so the checks
        // below use its latest download state rather than the copy the adapter passed in.
        val target = vm.pageItems.value.firstOrNull { it.uniqueKey() == key }
            ?: run { pendingDownloadId = null; updateLoadingVisibility(); return }
        val path = target.localPath
        val url = MaterialContentUtils.resolveUrl(target)
        if (url.isEmpty()) {
            KLog.w(vm.logTag, "downloadItem skip, empty url: id=$id")
            pendingDownloadId = null
            updateLoadingVisibility()
            return
        }
        // A DOWNLOADING item returns here so repeated taps never start parallel jobs. A DOWNLOADED
        // item returns only when its file exists and is non-empty; otherwise it is logged and
        // downloaded again.
        val state = target.downloadState
        // 正在下载中的条目不重复发起
        if (state == DownloadState.DOWNLOADING) return
        if (state == DownloadState.DOWNLOADED) {
            if (path.isNotEmpty()) {
                val file = File(path)
                if (file.exists() && file.length() > 0) return
            }
            KLog.i(vm.logTag, "downloadItem: local file gone, re-download id=$id, path=$path")
        }
        val lang = target.langCode
        // The state becomes DOWNLOADING before the job exists, so the list shows progress and a
        // second tap stops at the guard above.
        vm.updateDownloadState(key, DownloadState.DOWNLOADING, "")
        // The job is created LAZY so it is stored in activeJobs and given its completion handler
        // before it runs. Started eagerly, a fast download could finish before it was registered.
        val job = vm.viewModelScope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            vm.downloadFile(url, id, lang, key)
        }
        vm.activeJobs[key] = job
        job.invokeOnCompletion {
            // The identity check keeps a newer job stored under the same key from being removed
            // when this older one completes.
            if (vm.activeJobs[key] === job) vm.activeJobs.remove(key)
        }
        job.start()
    }

    fun showPreview(item: OfficialMaterialUiItem) {
        if (resourceType == ResourceType.VideoType) {
            // The tag lookup stops a second tap from stacking another player dialog over the
            // first.
            if (childFragmentManager.findFragmentByTag("MaterialVideoPlayDialog") != null) return
            KLog.i(getTAG(), "showVideoPlayDialog: id=${item.item.id}, path=${item.localPath}")
            MaterialVideoPlayDialog().apply {
                arguments = Bundle().apply { putString("key_path", item.localPath) }
            }.show(childFragmentManager, "MaterialVideoPlayDialog")
        } else {
            if (childFragmentManager.findFragmentByTag("MaterialImagePreviewDialog") != null) return
            // The resolved URL is always passed, and the local path only when the file is ready;
            // otherwise the path is empty.
            val localPath = if (item.isLocalFileReady()) item.localPath else ""
            KLog.i(getTAG(), "showImagePreviewDialog: id=${item.item.id}, localReady=${localPath.isNotEmpty()}")
            MaterialImagePreviewDialog.Factory.newInstance(
                MaterialContentUtils.resolveUrl(item),
                localPath
            ).show(childFragmentManager, "MaterialImagePreviewDialog")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only view-bound references are dropped. selectedItems and the pending flags are kept, so
        // they carry over into a recreated view.
        adapter = null
        items = emptyList()
        binding = null
    }

    /** 按钮文案与启用态随选中数刷新；0 选中时按钮 disabled。 */
    fun updateSelectionButton() {
        val b = binding ?: return
        val count = selectedItems.size
        b.headerText.isEnabled = count > 0
        // Example: with 3 selected the button is enabled at full alpha and shows the multi-select
        // string formatted with 3. With 0 it is disabled at 0.4 alpha and shows the select-all
        // string.
        b.headerText.alpha = if (count > 0) 1f else 0.4f
        b.headerText.text = if (count > 0) {
            getString(R.string.home_camera_album_multi_select, count)
        } else {
            getString(R.string.home_material_select_all)
        }
    }

    /** 加载条：pendingLoad（等新数据批次到达）或 pendingDownloadId（等当前下载完成）任一成立就显示。 */
    fun updateLoadingVisibility() {
        val shouldShow = pendingLoad || pendingDownloadId != null
        binding?.progressBar?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }
}

/*
 * Applies each new page list in a fixed order. It diffs the adapter contents, resyncs the
 * adapter's selected ids, refreshes the stored selections with the newer objects, and finally
 * resolves any pending open. Because the pending step comes last, a preview opened here follows an
 * adapter that already holds the new list. Adapter access is null-checked, so an emission without
 * an adapter still updates selection and pending state.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import androidx.recyclerview.widget.DiffUtil
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialFragment.Companion.isLocalFileReady
import kotlinx.coroutines.flow.FlowCollector
import unnamed.MaterialDiffCallback
import unnamed.OfficialMaterialUiItem
import com.yy.yycampro.baselib.utils.ext.showToast

/**
 * 页面列表 Flow：刷新适配器数据与选中态，回填选中集，并处理等待中的下载项。 */
class PageItemsCollector(
    private val fragment: OfficialMaterialFragment
) : FlowCollector<List<OfficialMaterialUiItem>> {
    override suspend fun emit(value: List<OfficialMaterialUiItem>) {
        fragment.adapter?.let { adapter ->
            val diff = DiffUtil.calculateDiff(MaterialDiffCallback(adapter, value))
            adapter.items.clear()
            adapter.items.addAll(value)
            diff.dispatchUpdatesTo(adapter)
        }

        // adapter.selectedIds 与 fragment.selectedItems.keys 保持同步
        fragment.adapter?.let { adapter ->
            val newSelected = fragment.selectedItems.keys
            // Comparing the sets avoids a full redraw when nothing changed; on a mismatch the ids
            // are rebuilt from selectedItems.
            if (adapter.selectedIds != newSelected) {
                adapter.selectedIds.clear()
                adapter.selectedIds.addAll(newSelected)
                adapter.notifyDataSetChanged()
            }
        }

        // 用最新数据回填选中集内的 item
        value.forEach { newItem ->
            if (newItem.uniqueKey() in fragment.selectedItems) {
                // Only keys that are already selected are overwritten, so this never adds a
                // selection. It swaps in objects carrying the current download state and local
                // path.
                fragment.selectedItems[newItem.uniqueKey()] = newItem
            }
        }

        // 等待中的下载项：就绪则预览，失败则提示
        fragment.pendingDownloadId?.let { wantedId ->
            value.firstOrNull { it.uniqueKey() == wantedId }?.let { target ->
                when {
                    // Runs only when the awaited item is in this emission. Readiness is checked
                    // before FAILED, and any other state, such as DOWNLOADING, leaves the flag set
                    // for the next list.
                    target.isLocalFileReady() -> {
                        fragment.pendingDownloadId = null
                        fragment.updateLoadingVisibility()
                        fragment.showPreview(target)
                    }
                    target.downloadState == DownloadState.FAILED -> {
                        fragment.pendingDownloadId = null
                        fragment.updateLoadingVisibility()
                        val failRes =
                            if (fragment.resourceType == ResourceType.VideoType)
                                R.string.camcro_official_material_download_fail_video
                            else
                                R.string.camcro_official_material_download_fail_image
                        // The toast wording follows the resource type, with a video string for
                        // VideoType and an image string otherwise.
                        showToast(failRes)
                    }
                }
            }
        }
    }
}

/*
 * Removes the selected audio items. It deletes their widgets from the current HomeActivity
 * workspace, drops them from the view model's local list, asks the resource library service to
 * remove them, and deletes local audio files on the IO dispatcher. It then clears the adapter
 * selection, redraws the affected rows and resets the status text color. Widgets are built from
 * the item list read before it is filtered, so canvas removal must come first.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.HomeActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker

/**
 * Implements () -> Unit so it can be passed as a plain callback; ids decides what is removed,
 * while deletedCount only feeds the final log line.
 */
class RemoveAudioItemAction(
            private val fragment: AudioResManagerFragment,
            private val statusView: TextView,
            private val deletedCount: Int,
            private val ids: Set<Long>
    ) : () -> Unit {

        override fun invoke() {
            // Only ids found in localItemsState are acted on; with ids {3, 7} and a list holding
            // only id 3, just item 3 is removed.
            val selectedAudioItems = fragment.viewModel.localItemsState.value
                .filter { ids.contains(it.id) }

            if (selectedAudioItems.isNotEmpty()) {
                // 1) 先从画布移除对应 widget（以音频实体为准）
                val activity = ActivityTracker.currentActivity as? HomeActivity
                // If the current activity is not a HomeActivity or has no workspace, widget
                // removal is skipped but the records are still deleted.
                activity?.getWorkspaceView()?.let { workspace ->
                    selectedAudioItems.forEach { item ->
                        workspace.deleteWidget(
                            ResourceItem.AudioItem(
                                path = item.fileLocalPath,
                                name = item.materialName,
                                category = item.categoryName,
                                categoryId = item.categoryId,
                                duration = item.durationMs,
                                id = item.id
                            )
                        )
                    }
                }
                // 2) 再删除音频记录
                val viewModel = fragment.viewModel
                val items = selectedAudioItems.toTypedArray()
                val tag = viewModel.logTag
                if (items.isEmpty()) {
                    KLog.i(tag, "removeAudioItem is empty")
                } else {
                    val removedIds = items.map { it.id }.toHashSet()
                    // Filtering through update replaces the list in one step; removedIds is a
                    // HashSet so each membership check is constant time.
                    viewModel.localItems.update { list -> list.filter { !removedIds.contains(it.id) } }
                    KLog.i(tag, "removeAudioItem: ids=${removedIds.toList()}")
                    val resourceItems = items.map { item ->
                        ResourceItem.AudioItem(
                            path = item.fileLocalPath,
                            name = item.materialName,
                            category = item.categoryName,
                            categoryId = item.categoryId,
                            duration = item.durationMs,
                            id = item.id
                        )
                    }
                    viewModel.getResourceService()?.removeResourceItems(ResourceType.AudioType, resourceItems)
                    // 分类 id 为 0 的是本地音频，需要删除本地文件
                    val localPaths = items.filter { it.categoryId == 0L }
                        .mapNotNull { it.fileLocalPath.takeIf { path -> path.isNotEmpty() } }
                    // Items with a nonzero category stay on disk; for categories 0, 0 with empty
                    // path, and 5, one file is deleted and keepOfficial is 1.
                    val keepOfficial = items.count { it.categoryId != 0L }
                    KLog.i(tag, "removeAudioItem: total=${items.size}, deleteLocalFiles=${localPaths.size}, keepOfficial=$keepOfficial")
                    if (localPaths.isNotEmpty()) {
                        // The deletes run in viewModelScope off the main thread, so they stop if
                        // the view model is cleared.
                        viewModel.viewModelScope.launch(Dispatchers.IO) {
                            localPaths.forEach { path -> File(path).delete() }
                        }
                    }
                }
            }
            // 重置选择
            fragment.adapter?.let { audioAdapter ->
                val currentIds = audioAdapter.selectedIds.toSet()
                // The ids are copied first because clearing the set would leave nothing to find
                // rows for.
                audioAdapter.selectedIds.clear()
                // Ids whose row is gone give index -1 and are dropped instead of notified.
                currentIds.mapNotNull { id -> audioAdapter.items.indexOfFirst { it.id == id }.takeIf { pos -> pos >= 0 } }.forEach { pos -> audioAdapter.notifyItemChanged(pos) }
            }
            // 更新状态文字颜色：如果当前无选中，恢复正常灰色
            fragment.adapter?.let { audioAdapter ->
                if (audioAdapter.selectedIds.isEmpty()) {
                    // Whether a selection remains decides between the two colors; with no adapter
                    // the branch below uses main_color_222222.
                    statusView.setTextColor(fragment.resources.getColor(R.color.home_color_333333))
                } else {
                    statusView.setTextColor(fragment.resources.getColor(R.color.main_color_222222))
                }
            } ?: statusView.setTextColor(fragment.resources.getColor(R.color.main_color_222222))
            KLog.i(AudioResRemoteFragment.TAG, "Deleted ${deletedCount} audio items: ids=$ids")
        }
    }

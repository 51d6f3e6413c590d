/*
 * Reacts to the chosen region by showing its name, clearing any pending open and rewriting the
 * selection to fit the region's language. A null region only blanks the name. When all languages
 * are selected the selection is kept as it is. Otherwise the selected entries are grouped by
 * material id, and each group is reduced to one entry in the region's language, derived from the
 * group's first entry when needed, or dropped when the material lacks that language. The new map
 * then replaces selectedItems, and the adapter ids and the button are resynced.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog
import unnamed.MaterialContentUtils
import unnamed.MaterialRegion
import unnamed.OfficialMaterialUiItem

/** 选中语种 Flow：显示语种名称，清除等待中的下载标记，并按当前语种过滤/替换选中集。 */
class SelectedRegionCollector(
    private val fragment: OfficialMaterialFragment
) : FlowCollector<MaterialRegion?> {
    override suspend fun emit(value: MaterialRegion?) {
        fragment.binding?.emptyText?.text = value?.displayName ?: ""
        if (value == null) {
            return
        }
        // 全部语种时选中集原样保留；否则每个素材只保留当前语种的条目
        val regionLang = value.langCode
        val filtered = fragment.selectedItems
        // The pending flag is cleared before the empty check, so a region change always cancels a
        // waiting preview, even with nothing selected.
        if (fragment.pendingDownloadId != null) {
            fragment.pendingDownloadId = null
            fragment.updateLoadingVisibility()
        }

        if (filtered.isEmpty()) {
            return
        }

        val merged = LinkedHashMap<String, OfficialMaterialUiItem>()
        if (value.isAllRegions) {
            for (sel in filtered.values) merged[sel.uniqueKey()] = sel
        } else {
            // Keying on item.id puts the language variants of one material into a single group,
            // and LinkedHashMap keeps the order in which they were selected.
            val byMaterial: LinkedHashMap<Long, MutableList<OfficialMaterialUiItem>> = LinkedHashMap()
            for (sel in filtered.values) {
                byMaterial.getOrPut(sel.item.id) { ArrayList() }.add(sel)
            }

            val collected = ArrayList<OfficialMaterialUiItem>()
            for (group in byMaterial.values) {
                // Example: selections {A en, A fr, B fr} with region en keep A en as it is. B has
                // no en entry, so a NOT_DOWNLOADED B en copy with an empty path is added if B
                // supports en; otherwise continue skips B.
                val existing = group.firstOrNull { it.langCode == regionLang }
                if (existing != null) {
                    collected.add(existing)
                    continue
                }
                val first = group.first()
                // 该组没有当前语种的条目时，若素材支持该语种，则由首条派生一个未下载的条目
                collected.add(
                    if (MaterialContentUtils.matchesLanguage(first.item, regionLang))
                        first.copy(langCode = regionLang, downloadState = DownloadState.NOT_DOWNLOADED, localPath = "")
                    else continue
                )
            }
            for (sel in collected) merged[sel.uniqueKey()] = sel
        }

        // This counts both materials dropped and language variants collapsed, so three selections
        // reduced to one log a drop of 2.
        val dropped = filtered.size - merged.size
        if (dropped > 0) {
            KLog.i(fragment.getTAG(), "syncSelectedRegion: drop $dropped selected item(s) without lang=$regionLang")
        }
        // The map is cleared and refilled in place because selectedItems is a val that the
        // fragment and the page collector share.
        fragment.selectedItems.clear()
        fragment.selectedItems.putAll(merged)
        fragment.adapter?.let { adapter ->
            val merged = fragment.selectedItems.keys
            if (adapter.selectedIds != merged) {
                adapter.selectedIds.clear()
                adapter.selectedIds.addAll(merged)
                adapter.notifyDataSetChanged()
            }
        }
        // The button is refreshed last so its count reflects the rewritten selection.
        fragment.updateSelectionButton()
    }
}

package unnamed

import com.yy.yycampro.home.main.resourcelibrary.official.DownloadState
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialItem

/**
 * 官方素材列表的 UI 数据模型。
 *
 * @param item       官方素材信息
 * @param langCode   语言标识
 * @param downloadState 下载状态
 * @param localPath  本地路径（默认为空字符串）
 */
data class OfficialMaterialUiItem(
    val item: OfficialMaterialItem,
    val langCode: String,
    val downloadState: DownloadState = DownloadState.NOT_DOWNLOADED,
    val localPath: String = ""
) {
    /** 唯一标识：素材 id + 语言码 */
    fun uniqueKey(): String = "${item.id}:$langCode"
}

package com.yy.yycampro.home.main.resourcelibrary.official

/**
 * A single entry in the expanded material list, bound to one language code.
 */
data class OfficialMaterialUiItem(
    val item: OfficialMaterialItem,
    val langCode: String,
    val downloadState: DownloadState = DownloadState.NOT_DOWNLOADED,
    val localPath: String = ""
) {
    /** Key combining the item id and the language code */
    val key: String get() = "${item.id}:${langCode}"
}

/*
 * Turns official materials into list rows per language: a concrete region keeps the materials
 * offered in its language, the all-languages region (or none) keeps every language variant. Also
 * answers whether a material has a language and which file URL a row downloads.
 */
package unnamed

import com.yy.yycampro.home.main.resourcelibrary.official.MaterialLanguageContent
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialItem

object MaterialContentUtils {

    fun matchesLanguage(item: OfficialMaterialItem, langCode: String): Boolean =
        item.languageContents.any { it.langCode.equals(langCode, ignoreCase = true) }

    /** A material without language contents stands as one row with an empty language code. */
    fun filterByRegion(items: List<OfficialMaterialItem>, region: MaterialRegion?): List<OfficialMaterialUiItem> =
        items.flatMap { item ->
            val codes = item.languageContents.map { it.langCode }.ifEmpty { listOf("") }
            if (region == null || region.isAllRegions) {
                codes.map { OfficialMaterialUiItem(item, it) }
            } else if (matchesLanguage(item, region.langCode)) {
                listOf(OfficialMaterialUiItem(item, codes.first { it.equals(region.langCode, ignoreCase = true) }))
            } else {
                emptyList()
            }
        }

    /** The file of the row's language, else the material's own file. */
    fun resolveUrl(row: OfficialMaterialUiItem): String =
        row.item.languageContents.firstOrNull { it.langCode == row.langCode }?.fileUrl?.takeIf { it.isNotEmpty() }
            ?: row.item.fileUrl
}

/** The material's content for the language, if it has one. */
fun findLanguageContent(item: OfficialMaterialItem, langCode: String): MaterialLanguageContent? =
    item.languageContents.firstOrNull { it.langCode == langCode }

/** The thumbnail of the row's language, else the material's own thumbnail. */
fun getPreviewUrl(row: OfficialMaterialUiItem): String =
    findLanguageContent(row.item, row.langCode)?.thumbnailUrl?.takeIf { it.isNotEmpty() } ?: row.item.thumbnailUrl

/** The file the row downloads, whose extension tells a GIF. */
fun getFileName(row: OfficialMaterialUiItem): String = MaterialContentUtils.resolveUrl(row)

package com.yy.yycampro.home.main.resourcelibrary.official

import unnamed.MaterialRegion
import unnamed.OfficialMaterialUiItem

/**
 * Resolve the concrete file URL for a UiItem.
 * Uses the fileUrl of the matching language content if it is non-empty, otherwise the item's fileUrl.
 */
fun OfficialMaterialUiItem.resolveFileUrl(): String {
    val lc = item.findLanguageContent(langCode)
    // The matched entry may be the first-entry fallback in another language, so its URL beats
    // item.fileUrl whenever it is non-empty.
    if (lc != null && lc.fileUrl.isNotEmpty()) return lc.fileUrl
    return item.fileUrl
}

/**
 * Get the preview thumbnail URL for a UiItem.
 * Uses the thumbnailUrl of the matching language content if it is non-empty, otherwise the item's thumbnailUrl.
 */
fun OfficialMaterialUiItem.resolveThumbnailUrl(): String {
    val lc = item.findLanguageContent(langCode)
    if (lc != null && lc.thumbnailUrl.isNotEmpty()) return lc.thumbnailUrl
    return item.thumbnailUrl
}

/**
 * Check if an item has a language that matches the given language code.
 */
fun OfficialMaterialItem.hasLanguage(langCode: String): Boolean {
    // An empty langCode never counts as a match here, while findLanguageContent still returns an
    // entry for it.
    if (languageContents.isEmpty() || langCode.isEmpty()) return false
    // The second test matches substrings either way, so "pt" and "pt-pt" match, but unlike the
    // exact test it is case-sensitive.
    return languageContents.any { it.langCode.equals(langCode, ignoreCase = true) }
            || languageContents.any { lc ->
        lc.langCode.isNotEmpty() && (langCode.contains(lc.langCode) || lc.langCode.contains(langCode))
    }
}

/**
 * Find the best matching language content for a given language code.
 */
fun OfficialMaterialItem.findLanguageContent(langCode: String): MaterialLanguageContent? {
    if (languageContents.isEmpty()) return null

    // 1. Exact match
    val exact = languageContents.find { it.langCode.equals(langCode, ignoreCase = true) }
    if (exact != null) return exact

    // 2. "pt" matches "pt-pt"
    val prefix = languageContents.find {
        // Empty codes are skipped because every string contains "".
        lc -> lc.langCode.isNotEmpty() && (langCode.contains(lc.langCode) || lc.langCode.contains(langCode))
    }
    if (prefix != null) return prefix

    // 3. Fallback to first
    return languageContents.first()
}

/**
 * Expand materials by selected region.
 *
 * All regions → one entry per non-empty language code of each item.
 * Specific region → one entry with the region's language, only for items that have this language.
 */
fun List<OfficialMaterialItem>.expandByRegion(region: MaterialRegion?): List<OfficialMaterialUiItem> {
    // No selected region yields an empty list, not every item.
    if (region == null) return emptyList()
    val targetLang = region.langCode

    if (region.isAllRegions) {
        val result = mutableListOf<OfficialMaterialUiItem>()
        for (m in this) {
            // An item listing the same code twice yields two entries with the same key.
            val langs = m.languageContents.filter { it.langCode.isNotEmpty() }
            for (lc in langs) {
                result.add(OfficialMaterialUiItem(m, lc.langCode))
            }
        }
        return result
    }
    // Entries keep the region's code rather than the matched content's code, so "pt" may resolve
    // to "pt-pt" content.
    return this
        .filter { it.hasLanguage(targetLang) }
        .map { OfficialMaterialUiItem(it, targetLang) }
}

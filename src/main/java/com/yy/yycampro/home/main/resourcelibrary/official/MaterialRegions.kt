/*
 * Builds display regions from language codes and picks the region that best fits a requested code.
 * createRegion names a region with a bundled string when the lowercased code is in
 * languageNameResIds, otherwise with the locale's own display name. pickRegion handles the
 * "__all__" code first and only then matches against the concrete regions.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import com.yy.yycampro.baselib.utils.appinfo.BasicConfig
import com.yy.yycampro.home.R
import java.util.Locale
import unnamed.MaterialRegion

object MaterialRegions {

    /**
     * Lookup keys are lowercase, and both "id" and "in" map to the same Indonesian string.
     */
    val languageNameResIds = mapOf(
        "zh" to R.string.material_library_region_zh,
        "zh-hant" to R.string.material_library_region_zh_hant,
        "en" to R.string.material_library_region_en,
        "id" to R.string.material_library_region_id,
        "in" to R.string.material_library_region_id,
        "ja" to R.string.material_library_region_ja,
        "ko" to R.string.material_library_region_ko,
        "vi" to R.string.material_library_region_vi,
    )

    fun createRegion(langCode: String): MaterialRegion {
        // Only the lookup is lowercased; the locale fallback and the returned region keep langCode
        // as given, so "ZH-Hant" finds "zh-hant" but stays "ZH-Hant".
        val normalized = langCode.lowercase(Locale.US)
        val displayName = languageNameResIds[normalized]?.let { resId ->
            BasicConfig.getContext().getString(resId)
        } ?: Locale.forLanguageTag(langCode)
            .getDisplayName(Locale.forLanguageTag(langCode))
            .ifEmpty { langCode }
        return MaterialRegion(langCode, displayName)
    }

    // Exact code match first, then a partial code match, then the first concrete region.
    fun pickRegion(langCode: String, regions: List<MaterialRegion>): MaterialRegion? {
        if (regions.isEmpty()) return null
        // "__all__" only ever returns an all-regions entry, or null when the list has none.
        if (langCode == "__all__") {
            return regions.firstOrNull { it.isAllRegions }
        }

        val concreteRegions = regions.filterNot { it.isAllRegions }

        return concreteRegions.firstOrNull {
            it.langCode.equals(langCode, ignoreCase = true)
        } ?: concreteRegions.firstOrNull {
            // The empty check stops an empty code from matching every region by substring. This
            // match is case-sensitive, unlike the exact one, so "zh-hant" matches a region "zh".
            langCode.isNotEmpty() &&
                (langCode.contains(it.langCode) ||
                    it.langCode.contains(langCode))
        } ?: concreteRegions.firstOrNull() ?: regions.firstOrNull()
    }
}

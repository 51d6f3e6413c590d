/*
 * Language lookup for official material items. Content is matched first by an exact
 * case-insensitive code, then by a V test between the codes in either direction. For URLs, the
 * item's own value is used when the matched content's value is empty. filterByLanguage turns items
 * into UI items tagged with a language code.
 */
package unnamed

import com.yy.yycampro.home.main.resourcelibrary.official.MaterialLanguageContent
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialItem

internal fun OfficialMaterialUiItem.resolveFileUrl(): String {
    val content = item.findLanguageContent(langCode)
    return content?.fileUrl?.takeIf { it.isNotEmpty() } ?: item.fileUrl
}

internal fun OfficialMaterialUiItem.resolveThumbnailUrl(): String {
    val content = item.findLanguageContent(langCode)
    return content?.thumbnailUrl?.takeIf { it.isNotEmpty() } ?: item.thumbnailUrl
}

internal fun OfficialMaterialItem.containsLanguage(langCode: String): Boolean {
    // Unlike findLanguageContent, this has no fallback to the first entry, so an item counts only
    // when some code matches.
    if (languageContents.isEmpty() || langCode.isEmpty()) {
        return false
    }
    if (languageContents.any { it.langCode.equals(langCode, ignoreCase = true) }) {
        return true
    }
    return languageContents.any { content ->
        val code = content.langCode
        code.isNotEmpty() && (langCode.V(code) || code.V(langCode))
    }
}

internal fun OfficialMaterialItem.findLanguageContent(langCode: String): MaterialLanguageContent? {
    if (languageContents.isEmpty()) {
        return null
    }
    return languageContents.find { it.langCode.equals(langCode, ignoreCase = true) }
        ?: languageContents.find { content ->
            val code = content.langCode
            code.isNotEmpty() && (langCode.V(code) || code.V(langCode))
        }
        ?: languageContents.first()
}

internal fun List<OfficialMaterialItem>.filterByLanguage(selectedLanguage: MaterialRegion?): List<OfficialMaterialUiItem> {
    if (selectedLanguage == null) {
        return emptyList()
    }
    val targetLang = selectedLanguage.langCode
    // All-languages mode emits one UI item per content with a non-empty code, so contents "en", ""
    // and "fr" give two entries for one item.
    if (selectedLanguage.isAllLanguages) {
        val result = mutableListOf<OfficialMaterialUiItem>()
        forEach { item ->
            val languageItems = item.languageContents
                .filter { it.langCode.isNotEmpty() }
            result += languageItems.map { OfficialMaterialUiItem(item, it.langCode) }
        }
        return result
    }

    return filter { item ->
        item.containsLanguage(targetLang)
    }.map { OfficialMaterialUiItem(it, targetLang) }
}

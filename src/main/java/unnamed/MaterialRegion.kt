/*
 * Pairs a language code with its display name; one reserved code means all languages.
 */
package unnamed

data class MaterialRegion(val langCode: String, val displayName: String) {
    val isAllRegions: Boolean get() = langCode == "__all__"

    val code: String get() = langCode
}

/** A row of the region picker is a material region. */
typealias RegionItem = MaterialRegion

/*
 * Pairs a language code with its display name; one reserved code means all languages.
 */
package unnamed

data class MaterialRegion(val langCode: String, val displayName: String) {
    val isAllLanguages: Boolean get() = langCode == "__all__"
}

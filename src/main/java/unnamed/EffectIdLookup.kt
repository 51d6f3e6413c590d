/*
 * Deduplicates sticker items by effectId: findExisting and hasEffectId both look for the first
 * item in the current itemsState value with a matching id.
 */
package unnamed

class EffectIdLookup<T : StickerItem> : ObservableCollection<T>() {

    @Suppress("UNCHECKED_CAST")
    override fun findExisting(item: Any): T? = itemsState.value.firstOrNull { it.effectId == (item as T).effectId } as T?

    fun hasEffectId(effectId: Int): Boolean {
        return itemsState.value.firstOrNull { it.effectId == effectId } != null
    }
}

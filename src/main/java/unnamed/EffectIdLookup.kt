/*
 * Deduplicates sticker items by effectId: findExisting and hasEffectId both look for the first
 * item in the current itemsState value with a matching id.
 */
package unnamed

class EffectIdLookup<T : StickerItem> : ObservableCollection<T>() {

    override fun findExisting(existing: T?): T? {
        val effectId = existing?.effectId ?: return null
        return itemsState.value.firstOrNull { it?.effectId == effectId }
    }

    fun hasEffectId(effectId: Int): Boolean {
        return itemsState.value.firstOrNull { it?.effectId == effectId } != null
    }
}

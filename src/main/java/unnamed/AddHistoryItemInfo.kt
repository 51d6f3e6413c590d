/*
 * Describes one entry to add to a history: its flattened data, event, type and name, and a
 * screenshot given as base64 text or as a URL.
 */
package unnamed

import tv.athena.live.beauty.component.history.api.entity.AddEvent

data class AddHistoryItemInfo(
    val dataFlat: String,
    val compare: Boolean = false,
    val addEvent: AddEvent = AddEvent.UNKNOWN,
    val addType: Int,
    val namingStr: String = "",
    val screenShotB64: String?,
    val screenShotUrl: String? = null
) {
    // Only the length of the screenshot data is printed
    override fun toString(): String {
        // A null screenshot prints as null, because the safe call yields no length.
        return "AddHistoryItemInfo(dataFlat='$dataFlat', compare=$compare, addEvent=$addEvent, addType=$addType, " +
            "namingStr='$namingStr', screenShotB64=${screenShotB64?.length}, screenShotUrl=$screenShotUrl)"
    }
}

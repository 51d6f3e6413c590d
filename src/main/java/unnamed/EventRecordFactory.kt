/*
 * Builds AddHistoryItemInfo records from an AddEvent, its flattened data, the compare flag and an
 * optional Base64 screenshot.
 */
package unnamed

import tv.athena.live.beauty.component.history.api.entity.AddEvent

object EventRecordFactory {
    @JvmStatic
    fun create(dataFlat: String, compare: Boolean, event: AddEvent, screenShotB64: String?): AddHistoryItemInfo {
        // The fourth argument is always 0. The screenshot is passed by name and may be null.
        return AddHistoryItemInfo(dataFlat, compare, event, 0, screenShotB64 = screenShotB64)
    }
}

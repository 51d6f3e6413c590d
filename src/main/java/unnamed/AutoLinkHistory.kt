package unnamed

/**
 * The last PC link that went live, kept so the next start can link the same way again: its
 * connect type (1 USB, 2 Wi-Fi), the chosen Wi-Fi item's key and whether one was chosen.
 */
data class AutoLinkHistory(val connectType: Int, val key: String, val selected: Boolean)

typealias AutoLinkRecord = AutoLinkHistory

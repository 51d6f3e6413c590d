/*
 * Logs a light-entry click at debug level, then reports it through the store's statistics provider
 * with the flag "1" when active and "0" otherwise.
 */
package unnamed

class ClickLightReporter(val manager: BeautyManager) {

    fun reportLightClick(isActive: Boolean) {
        BeautyLog.logDebug("[statistics-report]", "[clickLightEntry] isActive:$isActive")
        manager.store.getStatisticsReportProvider().reportEvent(
            "bty50001", "0020", mutableMapOf<String, String>().apply {
                this["light_check_entry_ste"] = if (isActive) "1" else "0"
            }
        )
    }

}

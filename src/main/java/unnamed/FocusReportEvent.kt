/*
 * Manual exposure actions of the focus view, reported as adj_light_type: locking and unlocking
 * focus and exposure by long press, and a double click with or without the tip shown.
 */
package unnamed

enum class FocusReportEvent(val type: Int) {
    Locked(1),
    Unlocked(2),
    DoubleClick(3),
    DoubleClickWithTip(4);

    fun label(): String = name
}

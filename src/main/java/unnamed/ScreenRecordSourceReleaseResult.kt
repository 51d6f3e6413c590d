/*
 * Records whether stopping and disposing a screen-record source succeeded; both default to false.
 */
package unnamed

data class ScreenRecordSourceReleaseResult(
    val stopSucceeded: Boolean = false,
    val disposeSucceeded: Boolean = false
)

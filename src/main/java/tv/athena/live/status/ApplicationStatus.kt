/*
 * Reportable event telling whether the application is in the foreground or background.
 */
package tv.athena.live.status

import androidx.annotation.Keep
import unnamed.ReportableEvent

@Keep
data class ApplicationStatus(val status: Status) : ReportableEvent {
    enum class Status {
        ONFOREGROUND,
        ONBACKGROUND
    }
}

/*
 * Implements the statistics report provider with empty methods, so every event and every content
 * report passed to it is dropped.
 */
package unnamed

import tv.athena.live.beauty.core.api.IStatisticsReportProvider

class EmptyStatisticsReportProvider : IStatisticsReportProvider {

    override fun reportEvent(
        eventId: String,
        actionId: String,
        additionParams: Map<String, String>?
    ) {

    }

    override fun reportStatisticContent(
        eventId: String,
        action: Map<String, String>
    ) {
    }
}

/*
 * Reports statistics, either as an event with a label and optional properties or as keyed content.
 */
package tv.athena.live.beauty.core.api

interface IStatisticsReportProvider {

    fun reportEvent(eventId: String, label: String, properties: Map<String, String>?)
    fun reportStatisticContent(key: String, content: Map<String, String>)
}

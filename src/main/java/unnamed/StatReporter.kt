/*
 * Reports app events: an event id with attributes goes to the statistics SDK as a count event,
 * and the metric forms (event type, uri, time, code, extras) go to MetricsReportUtils.
 */
package unnamed

object StatReporter {
    @JvmStatic fun report(eventId: String, attributes: Map<String, String>?) = StatisticsReporter2.reportEvent(eventId, attributes)

    @JvmStatic fun reportEvent(eventId: String, attributes: Map<String, String>?) = StatisticsReporter2.reportEvent(eventId, attributes)

    @JvmStatic fun report(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        MetricsReportUtils.reportReturnCode(type, uri, time, code, extra)

    @JvmStatic fun reportDuration(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        MetricsReportUtils.reportReturnCode(type, uri, time, code, extra)
}

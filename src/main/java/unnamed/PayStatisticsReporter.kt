/*
 * Turns payment events into statistics reports. Each handler builds a URI from appId, channelId
 * and an event label, reports it with the event's timestamp and payload, and logs the URI. The
 * label is the handler's own name when the event code is 0; otherwise it is the code as text, so
 * failures are grouped by code. A null reporter makes every handler do nothing.
 */
package unnamed

class PayStatisticsReporter(
    val reporter: StatisticsReporter?,
    val appId: Int,
    val channelId: Int
) : PayEventListener {

    override fun onShowPayResult(payEvent: PayUrlBuilder.PayEvent) {
        reporter?.run {
            // For example, code 0 gives the label "onShowPayResult", while code 3 gives the label
            // "3".
            val event = if (payEvent.code == 0) "onShowPayResult" else "${payEvent.code}"
            val uri = PayUrlBuilder.instance().buildUri(appId, channelId, event)
            // The timestamp is widened with toLong before it is reported, and the payload is sent
            // as its toString text.
            report(uri,
                    payEvent.timestamp.toLong(), payEvent.payload.toString())
            Logger4.info("PayServiceStatisticsApiImpl", "onShowPayResult uri:${uri}")
        }
    }

    override fun onPayResult(payEvent: PayUrlBuilder.PayEvent) {
        reporter?.run {
            val event = if (payEvent.code == 0) "onPayResult" else "${payEvent.code}"
            val uri = PayUrlBuilder.instance().buildUri(appId, channelId, event)
            report(uri,
                    payEvent.timestamp.toLong(), payEvent.payload.toString())
            Logger4.info("PayServiceStatisticsApiImpl", "onPayResult uri:${uri}")
        }
    }

    /**
     * Unlike the two overrides above, this method and onQueryProductList are not part of
     * PayEventListener, so callers must invoke them directly.
     */
    fun onOrderResult(payEvent: PayUrlBuilder.PayEvent) {
        reporter?.run {
            val event = if (payEvent.code == 0) "onOrderResult" else "${payEvent.code}"
            val uri = PayUrlBuilder.instance().buildUri(appId, channelId, event)
            report(uri,
                    payEvent.timestamp.toLong(), payEvent.payload.toString())
            Logger4.info("PayServiceStatisticsApiImpl", "onOrderResult uri:${uri}")
        }
    }

    fun onQueryProductList(payEvent: PayUrlBuilder.PayEvent) {
        reporter?.run {
            val event = if (payEvent.code == 0) "onQueryProductList" else "${payEvent.code}"
            val uri = PayUrlBuilder.instance().buildUri(appId, channelId, event)
            report(uri,
                    payEvent.timestamp.toLong(), payEvent.payload.toString())
            Logger4.info("PayServiceStatisticsApiImpl", "onQueryProductList uri:${uri}")
        }
    }
}

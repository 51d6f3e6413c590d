/*
 * Reports an event key through an API built on each call from the server and channel ids; a null
 * API is logged and the report is skipped.
 */
package unnamed;

public class PayUIEventStatisticsUtil {

    public static void reportEvent(int payServerId, int payChannelId, String eventKey) {
        EventStatisticsApi api = PayStatisticsFactory.createEventApi(payServerId, payChannelId);
        if (api == null) {
            Logger4.warn("PayUIEventStatisticsUtil", "report error payEventStatisticsApi null");
            return;
        }
        api.report(eventKey);
    }

}

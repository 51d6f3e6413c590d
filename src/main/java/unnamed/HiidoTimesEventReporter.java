/*
 * Forwards a times event to a StatisAPI held in a static field, logging the call at debug level
 * first. statisApi must be assigned elsewhere before use; while it is null, events are dropped and
 * an error is logged.
 */
package unnamed;

import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.obj.Property;

public class HiidoTimesEventReporter {
    public static StatisAPI statisApi;

    public static void reportTimesEvent(long uid, String eid, String label, Property property) {
        StatisAPI statisAPI = statisApi;
        if (statisAPI == null) {
            Logger4.error("HiidoSDKTimesEventApi", "reportTimesEvent error mStatisAPI null");
            return;
        }
        StringBuilder builder = LogUtils.newBuilderLong(uid, "reportTimesEvent uid:", " eid:", eid);
        builder.append(" label:");
        builder.append(label);
        builder.append(" propertyObj:");
        // property must be non-null, because it is read here before the event is reported.
        builder.append(property.getConnectedPropertys());
        Logger4.debug("HiidoSDKTimesEventApi", builder.toString());
        statisAPI.reportTimesEvent(uid, eid, label, property);
    }
}

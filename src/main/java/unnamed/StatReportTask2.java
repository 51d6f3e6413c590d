/*
 * Background task that records one statistics event. It builds a one-element JSON array whose
 * object holds the current time in milliseconds, the event type, 0, RequestTarget2.version and "1"
 * under keys "0" to "4", then appends the array's text to RpReporter under a fixed id. Any failure
 * is swallowed.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计模块，发送统计请求
 */
class StatReportTask2 extends BackgroundTask {
    public final int eventType;
    public final Context context;

    public StatReportTask2(int eventType, Context context) {
        this.eventType = eventType;
        this.context = context;
    }

    @Override
    public final void execute() {
        try {
            JSONArray jSONArray = new JSONArray();

            JSONObject jSONObject1 = new JSONObject();
            jSONObject1.put("0", System.currentTimeMillis());
            jSONObject1.put("1", this.eventType);
            jSONObject1.put("2", 0);
            jSONObject1.put("3", RequestTarget2.version);
            jSONObject1.put("4", "1");

            jSONArray.put(jSONObject1);

            String jSONObject = jSONArray.toString();
            RpReporter.getInstance(this.context).appendRecord(jSONObject, "1077124");
        } catch (Throwable unused) {
        }
    }
}

/*
 * Background task that packs one usage record into a one-element JSON array and appends it through
 * RpReporter. The record holds its category, SDK level, duration, network type, status and detail.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class UsageReportTask extends BackgroundTask {

    public final long durationMillis;
    public final int status;
    public final String detail;
    public final Context context;
    public final int category;
    public final int networkType;

    public UsageReportTask(int category, int networkType, int status, long durationMillis, Context context, String detail) {
        this.category = category;
        this.durationMillis = durationMillis;
        this.networkType = networkType;
        this.status = status;
        this.detail = detail;
        this.context = context;
    }

    @Override
    public final void execute() {
        String detailStr = detail;
        // Every failure in building or appending is caught and dropped, so execute never throws
        // and the record is simply not written.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject object = new JSONObject();
            // Keys are numeric strings, and key "1" is always an empty string.
            object.put("0", category);
            object.put("1", "");
            object.put("2", Build.VERSION.SDK_INT);
            object.put("3", durationMillis);
            object.put("4", networkType);
            object.put("5", status);
            // A null or empty detail is stored as an empty string, so the key is always present.
            object.put("6", TextUtils.isEmpty(detailStr) ? "" : detailStr);
            jsonArray.put(object);

            RpReporter instance = RpReporter.getInstance(context);
            instance.appendRecord(jsonArray.toString(), "1077128");

        } catch (Throwable ignore) {
        }
    }
}

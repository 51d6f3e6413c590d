/*
 * Builds one statistics record as a single-element JSON array keyed by digit strings and appends
 * it to the RpReporter instance under a fixed type string. The values are captured at construction
 * and read once when execute runs.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class StatReportTask extends BackgroundTask {
    public final int addType;
    public final Context context;
    public final String contentJsonStr;
    public final int enumId;
    public final int module;
    public final int value;

    public StatReportTask(Context context, int module, int enumId, int addType, int value, String content) {
        this.module = module;
        this.enumId = enumId;
        this.contentJsonStr = content;
        this.addType = addType;
        this.value = value;
        this.context = context;
    }

    @Override
    public final void execute() {
        String content = this.contentJsonStr;
        // Any failure, including one from the reporter, is swallowed: nothing is recorded and the
        // caller is not told.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            // The timestamp is taken when execute runs, not when the task was created.
            jsonObj.put("0", System.currentTimeMillis());
            jsonObj.put("1", this.addType);
            jsonObj.put("2", this.module);
            // -1 means there is no enum id, so key "3" is left out instead of being written as -1.
            if (this.enumId != -1) {
                jsonObj.put("3", this.enumId);
            }
            // Null or empty content leaves out key "4".
            if (!TextUtils.isEmpty(content)) {
                jsonObj.put("4", content);
            }
            jsonObj.put("5", 1);
            jsonObj.put("6", RequestTarget2.cid);
            jsonObj.put("7", this.value);
            jsonObj.put("8", "1");
            jsonArray.put(jsonObj);

            RpReporter.getInstance(context).appendRecord(jsonArray.toString(), "1077123");
        } catch (Throwable e) {

        }
    }
}

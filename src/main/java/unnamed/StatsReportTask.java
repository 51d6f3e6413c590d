/*
 * Collects an event record into a JSON object with numeric-string keys, mixing constructor fields,
 * the current time and two stored preference values, and passes it to a new ConfigFetcher's fetch;
 * any failure is swallowed, so run never throws.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

class StatsReportTask extends BaseTask {

    public final int eventType;
    public final Context context;
    public final int channel;
    public final int sourceId;
    public final String tag;

    public StatsReportTask(Context context, String tag, int eventType, int channel, int sourceId) {
        this.eventType = eventType;
        this.context = context;
        this.channel = channel;
        this.sourceId = sourceId;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // Assemble the payload as a JSON object
        Context ctx = this.context;

        try {
            JSONObject payload = new JSONObject();

            payload.put("0", eventType);
            payload.put("3", System.currentTimeMillis());

            // A stored ky_lls of -1, or none at all, leaves key 4 out entirely, while ky_llt falls
            // back to 0 and key 5 is always present.
            int lls = PrefsStore.get(ctx).preferences.getInt("ky_lls", -1);
            if (lls != -1) {
                payload.put("4", lls);
            }
            long llt = PrefsStore.get(ctx).preferences.getLong("ky_llt", 0L);
            payload.put("5", llt);

            payload.put("7", channel);
            // sourceId -1 means none, so key 8 is omitted.
            if (sourceId != -1) {
                payload.put("8", sourceId);
            }

            payload.put("9", tag);
            payload.put("10", 1);

            payload.put("11", RequestTarget2.platform);
            payload.put("12", "1");

            ConfigFetcher fetcher = new ConfigFetcher(ctx);
            fetcher.fetch(payload);
        } catch (Throwable e) {
            // Errors are ignored
        }
    }
}

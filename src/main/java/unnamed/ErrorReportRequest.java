/*
 * Serializes a subscription error report into a JSON command string. The identifying fields sit at
 * the top level, the payload is nested under dataMap, and the command number, channel id and
 * method name are fixed.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorReportRequest implements PacketPayload {
    public final int appId;
    public final long uid;
    public final int usedChannel;
    public final String seq;
    public final String payload;
    public final String expand;

    public ErrorReportRequest(int appId, int usedChannel, long uid, String seq, String payload, String expand) {
        this.uid = uid;
        this.appId = appId;
        this.usedChannel = usedChannel;
        this.seq = seq;
        this.payload = payload;
        this.expand = expand;
    }

    @Override
    public final String getProtocol() {
        // Each call builds a new object from the final fields, so repeated calls produce the same
        // text.
        JSONObject request = new JSONObject();
        try {
            request.put("cmd", 1093);
            request.put("uid", uid);
            request.put("appId", appId);
            request.put("usedChannel", usedChannel);
            request.put("seq", seq);
            request.put("chId", "Google");
            JSONObject dataMap = new JSONObject();
            dataMap.put("payload", payload);
            request.put("dataMap", dataMap);
            request.put("method", "subscriptionErrorReport");
            request.put("expand", expand);
        } catch (JSONException e) {
            Logger4.d("ReportGoogleErrorSubRequest", "constructPSCIMessageRequest", e);
            return "";
        }
        return request.toString().replaceAll("", "");
    }
}

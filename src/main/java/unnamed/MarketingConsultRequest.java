/*
 * Turns a request into a JSON string for getProtocol and into a readable string for toString.
 * Callers set the public fields first, and the remaining fields are constants.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketingConsultRequest implements PacketPayload {
    public long uid;
    public int appId;
    public int usedChannel;
    public String seq;
    public String expand;

    public MarketingConsultRequest() {
    }
    @Override
    public final String getProtocol() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", 1088);
            json.put("uid", uid);
            json.put("sid", 0L);
            json.put("appId", appId);
            json.put("usedChannel", usedChannel);
            json.put("seq", seq);
            // org.json's put with a null value removes the key, so payChannel, payMethod and oaid
            // never appear in the output, and seq or expand are left out whenever they are null.
            json.put("payChannel", null);
            json.put("payMethod", null);
            json.put("amount", 0);
            json.put("oaid",null);
            json.put("expand", expand);
            return json.toString();
        } catch (JSONException error) {
            Logger4.error("GetPayplfMarketingconsultRequest", "GetPayplfMarketingconsultRequest error.", error);
        }
        return "";
    }

    @Override
    public final String toString() {
        // Follows getProtocol's field order, but prints the constant fields as quoted null or as 0
        // even where the JSON leaves them out.
        StringBuilder printInfo = new StringBuilder();
        printInfo.append("GetPayplfMarketingconsultRequest").append("{");
        printInfo.append("uid=").append(uid);
        printInfo.append(", sid=").append(0);
        printInfo.append(", appId=").append(appId);
        printInfo.append(", usedChannel=").append(usedChannel);
        printInfo.append(", seq=").append('\'').append(seq).append('\'');
        printInfo.append(", payChannel=").append('\'').append("null").append('\'');
        printInfo.append(", payMethod=").append('\'').append("null").append('\'');
        printInfo.append(", amount=").append(0);
        printInfo.append(", oaid=").append('\'').append("null").append('\'');
        printInfo.append(", expand=").append('\'');

        return StringBuilderHelper.appendAndBuild(printInfo, expand, "'}");
    }

}

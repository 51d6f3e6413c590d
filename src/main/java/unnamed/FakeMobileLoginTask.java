/*
 * Parses a JSON response string and stores fakeMobile, accessCode and exp on the owner. It then
 * reports success with the encoded mobile number.
 */
package unnamed;

import org.json.JSONObject;

class FakeMobileLoginTask extends TaskBase {
    public final RequestOwner owner;
    public final Object response;
    public final int requestId;

    public FakeMobileLoginTask(RequestOwner owner, String data, int requestId) {
        this.owner = owner;
        this.response = data;
        this.requestId = requestId;
    }

    @Override
    public final void execute() {
        RequestTarget2 target = this.owner;

        try {
            JSONObject data = new JSONObject((String) response);
            // optString and optLong do not throw on absent keys; they return defaults instead.
            target.fakeMobile = data.optString("fakeMobile");
            target.accessCode = data.optString("accessCode");
            target.expiry = data.optLong("exp");
            JSONObject result = new JSONObject();
            result.put("fakeMobile", target.encodeMobile(target.fakeMobile));
            target.report(requestId, 0, 0, target.mode, 1, result.toString());
        } catch (Throwable e) {
            int mode = target.mode;
            target.report(requestId, 3, 2009, mode, 1, "cu on handle login unknown error.");
        }

    }
}

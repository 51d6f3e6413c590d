/*
 * Wraps a result callback. A JSON reply whose "0" field equals 0 goes to the target's success
 * handler. Any other reply goes to the delegate, after which the session manager's in-progress
 * flag is cleared.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

class JsonResultCallback implements AppCredentials.ResultCallback {

    public final int requestId;
    public final AppCredentials.ResultCallback delegate;

    public final RequestTarget2 target;

    public JsonResultCallback(RequestTarget2 target, Context context, int requestId, AppCredentials.ResultCallback delegate) {
        this.target = target;
        this.requestId = requestId;
        this.delegate = delegate;
    }

    @Override
    public final void onFinish(String json) {
        final AppCredentials.ResultCallback delegate = this.delegate;
        try {
            JSONObject json2 = new JSONObject(json);
            // The -1 default makes a missing or non-numeric field count as failure. Text that
            // fails to parse is caught below and follows the same path.
            int result = json2.optInt("0", -1);
            if (result == 0) {
                // The success path returns here, so neither the delegate call nor the flag reset
                // runs.
                target.handleSuccess(requestId);
                return;
            }
        } catch (Throwable ignored) {
        }
        delegate.onFinish(json);
        SessionManager
                .getInstance()
                .inProgress.set(false);
    }
}

/*
 * Reads a JSON result string: a status of 0 under key "0" hands off to settings.handleSuccess,
 * while any other outcome passes the raw string back to the wrapped callback and clears the
 * SessionManager busy flag.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

class DownloadFinishCallback implements AppCredentials.ResultCallback {
    public final Context context;
    public final AppCredentials.ResultCallback callback;
    public final int code;
    public final RequestTarget2 settings;

    public DownloadFinishCallback(RequestTarget2 settings, Context context, int code, AppCredentials.ResultCallback callback) {
        this.settings = settings;
        this.context = context;
        this.code = code;
        this.callback = callback;
    }

    @Override
    public final void onFinish(String result) {
        AppCredentials.ResultCallback callback = this.callback;
        try {
            JSONObject r = new JSONObject(result);
            // A missing key gives -1, which counts as failure.
            int status = r.optInt("0", -1);
            if (status == 0) {
                // On success this class neither notifies the wrapped callback nor clears the busy
                // flag.
                settings.handleSuccess(this.context, this.code);
            } else {
                callback.onFinish(result);
                SessionManager.getInstance().busy.set(false);
            }
        } catch (Throwable e) {
            callback.onFinish(result);
            SessionManager.getInstance().busy.set(false);
        }
    }
}

/*
 * Runnable that starts a one-key SSO login only after checking that the user has agreed to the
 * privacy policy, and otherwise reports a failure result to the callback.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

class SsoOneKeyLoginTask implements Runnable {

    public final Context context;

    public final AppCredentials.ResultCallback callback;

    public SsoOneKeyLoginTask(Context context, AppCredentials.ResultCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Context ctx = this.context;
        boolean authorized;
        try {
            SsoOneKeyLog.log("sso onekey login");
            authorized = PrefsStore.getInstance(ctx.getApplicationContext()).isPrivacyAgreed();
        } catch (Throwable e) {
            // If logging or reading the agreement flag throws, the task ends without telling the
            // callback anything.
            return;
        }

        AppCredentials.ResultCallback callback = this.callback;
        try {
            // Without agreement a fixed failure ResultMessage goes to the callback through
            // ReportSender and the login manager is never called; the error log line is written
            // only when SsoOneKeyLog.enabled is set.
            if (!authorized) {
                ResultMessage result = new ResultMessage(3, 2020, -1, "No Authorized User Privacy Agreement");
                ReportSender.sendReport(callback, result, -1, null, false);
                if (SsoOneKeyLog.enabled) {
                    Log.e("SsoOneKey", "sso onekey login fail, user not auth");
                }
            } else {
                // Both the agreement check and the login use the application context.
                SsoLoginManager.getInstance().login(ctx.getApplicationContext(), callback);
            }
        } catch (Throwable e) {
            // login failures are swallowed
        }
    }
}

/*
 * Initialises AppCredentials and then the SsoOneKeyManager singleton, always in that order, and
 * swallows any Throwable so that run() never throws.
 */
package unnamed;

import android.content.Context;

class SsoInitTask implements Runnable {

    public final Context context;
    public final AppCredentials owner;

    public SsoInitTask(AppCredentials owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        try {
            SsoOneKeyLog.log("sso onekey init");
            // Both calls get the application context even when the stored context is an Activity.
            AppCredentials.initialize(this.owner, context.getApplicationContext());
            SsoOneKeyManager.getInstance()
               .init(context.getApplicationContext());
        } catch (Throwable ignored) {
            // Initialisation failures are ignored.
        }
    }
}

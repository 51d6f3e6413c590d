/*
 * Runnable that logs the one-key pre-verify step and catches any Throwable, so run never passes an
 * exception to whatever executes it.
 */
package unnamed;

class SsoPreVerifyTask implements Runnable {
    SsoPreVerifyTask() {
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            SsoOneKeyLog.log("sso onekey preVerifyPhoneNum");
            // the pre-verify step always fails here; the failure is swallowed below
            throw null;
        } catch (Throwable unused) {
        }
    }
}

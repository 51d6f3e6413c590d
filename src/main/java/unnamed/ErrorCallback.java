/*
 * Passes each callback result, cast to Exception, to Promise.a; other result types fail the cast.
 */
package unnamed;

import org.chromium.base.Callback;
import org.chromium.base.Promise;

public final class ErrorCallback implements Callback {
    @Override
    public final void onResult(Object obj) {
        Promise.a((Exception) obj);
    }
}

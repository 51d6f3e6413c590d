/*
 * Tracks requests in a weakly keyed set and a strongly held pending set, and cancels a request by
 * dropping it from both.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class RequestTracker {
    public boolean isPaused;
    public final HashSet pendingRequests = new HashSet();

    public final Set requests = Collections.newSetFromMap(new WeakHashMap());

    public final boolean cancelRequest(Request request) {
        boolean z = true;
        if (request == null) {
            return true;
        }
        boolean remove = this.requests.remove(request);
        // Both removals always run, because the pending-set removal is the left operand and is
        // never skipped; clear runs only if either set held the request, and a null request counts
        // as cancelled.
        if (!this.pendingRequests.remove(request) && !remove) {
            z = false;
        }
        if (z) {
            request.clear();
        }
        return z;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("{numRequests=");
        sb.append(this.requests.size());
        sb.append(", isPaused=");
        return LogUtils.appendBoolString(sb, this.isPaused, "}");
    }
}

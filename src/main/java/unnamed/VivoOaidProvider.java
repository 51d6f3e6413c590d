/*
 * Returns an OAID string from VivoIdManager. A cached value is returned at once. Otherwise it
 * queries, registers one content observer and returns whatever oaid then holds. It gives null when
 * the context is null or the feature is unsupported.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public class VivoOaidProvider implements ChannelNameProvider {
    @Override
    public final String getChannelName(Context context) {
        if(context != null) {
            // getInstance is called only for its effect before the static supported flag is read;
            // its return value is discarded.
            VivoIdManager.getInstance(context);
            if(VivoIdManager.supported) {
                VivoIdManager.getInstance(context);
                if(VivoIdManager.supported) {
                    String cachedOaid = VivoIdManager.oaid;
                    if(cachedOaid != null) {
                        return cachedOaid;
                    }
                    // The final return reads oaid after this query, so a null result is still
                    // possible here.
                    VivoIdManager.queryId(0);
                    // Register a single observer so later OAID changes are picked up.
                    if(VivoIdManager.oaidObserver == null) {
                        Context appContext = VivoIdManager.appContext;
                        VivoIdManager manager = VivoIdManager.instance;
                        IdObserver observer = new IdObserver(null);
                        observer.manager = manager;
                        // The observer's type is 0, the same value passed to queryId above.
                        observer.type = 0;
                        VivoIdManager.oaidObserver = observer;
                        // notifyForDescendants is true, so changes anywhere under this URI path
                        // also reach the observer.
                        appContext.getContentResolver()
                                .registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                                true, VivoIdManager.oaidObserver);
                    }
                    return VivoIdManager.oaid;
                }
            }
        }
        return null;
    }
}

/*
 * Per-thread map store backed by an InheritableMapThreadLocal, so child threads start with a copy
 * of the parent's map. getMap returns a copy and setMap stores a copy, so callers never hold the
 * stored map itself. clear empties the map and removes it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class ContextMapStore implements MapStore {
    public final InheritableThreadLocal contextMap;

    public ContextMapStore() {
        new ThreadLocal();
        contextMap = new InheritableMapThreadLocal();
    }

    @Override
    public final Map getMap() {
        Map map = (Map) contextMap.get();
        if (map != null) {
            // Returns null rather than an empty map when nothing was set on this thread.
            return new HashMap(map);
        }
        return null;
    }

    @Override
    public final void setMap(Map ctx) {
        // A null ctx throws from the HashMap constructor.
        HashMap newContext = new HashMap(ctx);
        contextMap.set(newContext);
    }

    @Override
    public final void clear() {
        Map map = (Map) contextMap.get();
        if (map != null) {
            map.clear();
            contextMap.remove();
        }
    }
}

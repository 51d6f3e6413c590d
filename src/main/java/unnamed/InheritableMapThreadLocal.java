/*
 * Inheritable thread-local that gives each child thread a shallow HashMap copy of the parent's
 * map, or null if the parent had none. Later changes on either side therefore stay separate.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class InheritableMapThreadLocal extends InheritableThreadLocal {
    @Override
    public final Object childValue(Object map) {
        Map oldMap = (Map)map;
        if (oldMap == null) {
            return null;
        }
        return new HashMap(oldMap);
    }

    public InheritableMapThreadLocal() {}
}

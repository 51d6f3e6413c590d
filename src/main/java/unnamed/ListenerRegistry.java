/*
 * Maps classes to FileEncoder handlers and returns the first handler whose registered type is the
 * queried class or one of its supertypes. Both methods lock on the registry, so registration and
 * lookup can run on different threads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public class ListenerRegistry {
    public final ArrayList<Entry<?>> handlers = new ArrayList<>();

    public final synchronized void register(Class cls, FileEncoder encoder) {
        handlers.add(new Entry(cls, encoder));
    }

    public final FileEncoder find(Class cls) {
        synchronized (this) {
            Iterator<Entry<?>> it = handlers.iterator();
            while (it.hasNext()) {
                Entry<?> entry = it.next();
                // The first match in registration order wins, so a handler registered for Object
                // before a subclass hides the subclass's handler. If nothing matches, the method
                // returns null.
                if (entry.type.isAssignableFrom(cls)) {
                    return entry.handler;
                }
            }
            return null;
        }
    }

    public static final class Entry<T> {
        public final FileEncoder handler;
        public final Class type;

        public Entry(Class cls, FileEncoder encoder) {
            this.type = cls;
            this.handler = encoder;
        }
    }
}

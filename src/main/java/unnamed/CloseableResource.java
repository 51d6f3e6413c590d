/*
 * Closeable resource that is SelfTyped on itself, with an empty nested Listener interface.
 */
package unnamed;

import java.io.Closeable;

public interface CloseableResource extends Closeable, SelfTyped<CloseableResource> {
	interface Listener {
	}
}

/*
 * Lets an implementing type expose the holder of its view-dispose listeners.
 */
package unnamed;

public interface ViewDisposeProvider {
    ViewDisposeListenerHolder getViewDisposeListenerHolder();
}

/*
 * Deprecated abstract load callback that adds a check for whether the resource is ready.
 */
package unnamed;

@Deprecated
public abstract class ResourceHolder<ResourceT>
implements LoadCallback<ResourceT> {
    public abstract boolean isResourceReady();
}

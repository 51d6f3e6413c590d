/*
 * Exposes one shared SharedInstanceHolder, typed as an InstanceMarker, through INSTANCE.
 */
package unnamed;

public class SharedInstanceHolder implements InstanceMarker {

    /**
     * Shared instance.
     */
    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();

}

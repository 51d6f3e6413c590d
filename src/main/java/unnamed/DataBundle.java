/*
 * Holds a BitGrid and a DetectedPoint array together, storing the array as given without copying
 * it.
 */
package unnamed;

public class DataBundle {
    public final BitGrid config;
    public final DetectedPoint[] items;

    public DataBundle(BitGrid config, DetectedPoint[] items) {
        this.config = config;
        this.items = items;
    }

}

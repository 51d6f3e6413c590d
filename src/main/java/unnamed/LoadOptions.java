/*
 * A BaseLoadOptions subtype whose equals also requires the other object to be a LoadOptions.
 */
package unnamed;

public class LoadOptions extends BaseLoadOptions<LoadOptions> {
    public static LoadOptions instance;

    @Override
    public final boolean equals(Object o) {
        return o instanceof LoadOptions && super.equals(o);
    }
}

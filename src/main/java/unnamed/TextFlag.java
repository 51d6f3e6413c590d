/*
 * Mutable pair of text and an optional Boolean flag.
 */
package unnamed;

public class TextFlag {
    public String text;
    public Boolean flag;

    /**
     * A null flag means unset; false still counts as set.
     */
    public final boolean hasFlag() {
        return flag != null;
    }
}

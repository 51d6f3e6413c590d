/*
 * A source whose default count BaseZeroIntSource fixes at 0.
 */
package unnamed;

public interface CountSource {
    int getDefault();
}

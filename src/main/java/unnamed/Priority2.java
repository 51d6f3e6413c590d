/*
 * A priority given as an int value; MediaExportLog prints it and ZeroProvider's is always 0.
 */
package unnamed;

public interface Priority2 {
    int getValue();
}

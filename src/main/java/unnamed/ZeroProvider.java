/*
 * Priority2 implementation whose value is always zero.
 */
package unnamed;

public class ZeroProvider implements Priority2 {
    @Override // unnamed.Priority2
    public final int getValue() {
        return 0;
    }
}

/*
 * Priority2 implementation whose getCount always returns 0.
 */
package unnamed;

public class ZeroCountProvider implements Priority2 {
    
    @Override
    public final int getValue() {
        return 0;
    }
    
}

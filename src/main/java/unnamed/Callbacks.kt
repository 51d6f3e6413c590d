/*
 * Holder class whose nested Callback2 interface declares no methods.
 */
package unnamed

public class Callbacks {
    interface Callback2 {
    }
}

/*
 * Holds a single static SharedComponent reference, which is null until some code assigns it.
 */
package unnamed;

public class SharedHolder {
    public static SharedComponent instance;
}

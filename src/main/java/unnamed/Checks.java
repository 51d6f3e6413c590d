/*
 * Argument checks: failArgument rejects a bad argument with an IllegalArgumentException carrying
 * the given message.
 */
package unnamed;

public final class Checks {
    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    private Checks() {
    }
}

/*
 * Holds the Callback type that CallbackStub implements; neither declares members.
 */
package unnamed;

public final class CallbackHost {
    public interface Callback {
    }
}

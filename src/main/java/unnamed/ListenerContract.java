/*
 * The listener contract that NoOpListener2 implements; it declares no members.
 */
package unnamed;

public interface ListenerContract {
}

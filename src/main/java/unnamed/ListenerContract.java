/*
 * The listener contract that NoOpListenerContract implements; it declares no members.
 */
package unnamed;

public interface ListenerContract {
}

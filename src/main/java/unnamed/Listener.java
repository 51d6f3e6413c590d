/*
 * The listener that NoOpCallback implements; it declares no members.
 */
package unnamed;

public interface Listener {
}

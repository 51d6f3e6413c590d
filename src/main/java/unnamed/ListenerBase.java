/*
 * Concrete ListenerRegistry.Listener for Object values that adds no members.
 */
package unnamed;

class ListenerBase extends ListenerRegistry.Listener<Object> {
}

/*
 * Delegates.Base specialized to Object, adding no members of its own.
 */
package unnamed;

class ObjectDelegate extends Delegates.Base<Object> {
}

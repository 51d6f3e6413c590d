/*
 * An empty TaskBase.TypedTask subclass fixed to Object, adding no behavior.
 */
package unnamed;

class TypedPlaceholderTask extends TaskBase.TypedTask<Object> {
}

/*
 * The typed value base that BooleanValueHolder and StringValueBox extend; it declares no members.
 */
package unnamed;

public abstract class ValueBox<T> {
}

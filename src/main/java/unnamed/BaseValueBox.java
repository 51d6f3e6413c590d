/*
 * The base class that ValueHolderBase extends; it declares no members.
 */
package unnamed;

public class BaseValueBox<T> {
}

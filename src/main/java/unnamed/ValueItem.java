/*
 * The value type that ValueHolder3 holds; it declares no members.
 */
package unnamed;

public interface ValueItem {
}

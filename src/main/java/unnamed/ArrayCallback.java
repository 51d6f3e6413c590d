/*
 * The callback type that StringArrayCallback specialises to String arrays; it declares no members.
 */
package unnamed;

public interface ArrayCallback<T> {
}

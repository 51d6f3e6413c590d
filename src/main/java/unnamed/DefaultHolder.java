/*
 * Concrete Holder with no members of its own; it adds nothing to the interface.
 */
package unnamed;

public class DefaultHolder implements Holder {
}

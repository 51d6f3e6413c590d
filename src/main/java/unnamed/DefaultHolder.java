/*
 * Concrete Holder with no members of its own; it adds nothing to the class.
 */
package unnamed;

public class DefaultHolder extends Holder {
}

/*
 * ValueBox fixed to Boolean values, with no members of its own.
 */
package unnamed;

public class BooleanValueHolder extends ValueBox<Boolean> {

}

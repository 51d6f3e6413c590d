/*
 * ValueBox specialised to hold a String, adding no members of its own.
 */
package unnamed;

public class StringValueBox extends ValueBox<String> {
}

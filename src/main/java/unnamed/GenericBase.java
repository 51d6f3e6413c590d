/*
 * The base class that TypedBase extends; it declares no members.
 */
package unnamed;

public class GenericBase<T> {
}

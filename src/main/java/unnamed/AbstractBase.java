/*
 * The base class that SimpleBase extends; it declares no members.
 */
package unnamed;

public abstract class AbstractBase {
}

/*
 * The base that ContextBase extends; it declares no members.
 */
package unnamed;

public class BaseClass {
}

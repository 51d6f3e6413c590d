/*
 * The holder base that ConcreteHolder extends; it declares no members.
 */
package unnamed;

public class HolderBase {
}

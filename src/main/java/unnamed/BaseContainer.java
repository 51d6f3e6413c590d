/*
 * The container base that ContainerBase extends; it declares no members.
 */
package unnamed;

public class BaseContainer {
}

/*
 * Joins BaseContainer with the ContainerContract interface and adds no members.
 */
package unnamed;

public class ContainerBase extends BaseContainer implements ContainerContract {
}

/*
 * The contract that ContainerBase implements; it declares no members.
 */
package unnamed;

public interface ContainerContract {
}
